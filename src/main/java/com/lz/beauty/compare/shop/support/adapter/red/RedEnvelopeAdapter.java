/*
 * Shows gift (red envelope) entries as list rows. Each row's amount is split at its first dot into
 * an integer part and a fractional part, shown in two separate text views. An empty status gets
 * the usable styling with no status label. Any other status gets grey styling plus a visible
 * label: "1" shows the already-used text, and any other value shows the out-of-date text.
 */
package com.lz.beauty.compare.shop.support.adapter.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RedPackageModel.Gift> list;

    public RedEnvelopeAdapter(Context ctx, List<RedPackageModel.Gift> list) {
        // Only the inflater is kept; the context is not stored.
        inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows come directly from list in getView, so the item lookup methods are not used.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.red_envelope_item, null);
            holder = new ViewHolder();
            holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
            holder.tvRmb = (TextView) convertView.findViewById(R.id.tvRmb);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            holder.tvAmountPoint = (TextView) convertView.findViewById(R.id.tvAmountPoint);
            holder.tvRedFrom = (TextView) convertView.findViewById(R.id.tvRedFrom);
            holder.tvCanUseAmount = (TextView) convertView.findViewById(R.id.tvCanUseAmount);
            holder.tvValidDate = (TextView) convertView.findViewById(R.id.tvValidDate);
            holder.tvRedStatus = (TextView) convertView.findViewById(R.id.tvRedStatus);
            // Storing the holder in the tag lets recycled rows reuse the looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RedPackageModel.Gift gift = list.get(position);
        holder.tvRedFrom.setText(gift.title);
        holder.tvCanUseAmount.setText(gift.min_limin_amount);
        holder.tvValidDate.setText(gift.valid_date_range);
        initNum(gift.amount, holder.tvAmount, holder.tvAmountPoint);

        // Every color and the label visibility are set in both branches, since a recycled row may
        // still carry the other state's styling.
        if (StringUtils.isEmpty(gift.status)) {
            holder.ivLeft.setBackgroundResource(R.drawable.repeat);
            holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B4));
            holder.tvAmount.setTextColor(ResLoader.getColor(R.color.A3));
            holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.A3));
            holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B4));
            holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B3));
            holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B3));
            holder.tvRedStatus.setVisibility(View.GONE);
        } else {
            holder.ivLeft.setBackgroundResource(R.drawable.repeat_gray);
            holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B2));
            holder.tvAmount.setTextColor(ResLoader.getColor(R.color.B2));
            holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.B2));
            holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B2));
            holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B2));
            holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B2));

            holder.tvRedStatus.setVisibility(View.VISIBLE);
            // Only the exact string "1" counts as used; any other non-empty status is shown as out
            // of date.
            if (gift.status.equals("1")) {
                holder.tvRedStatus.setText(ResLoader.getString(R.string.already_use_));
                holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.B4));
            } else {
                holder.tvRedStatus.setText(ResLoader.getString(R.string.out_of_date));
                holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.A3));
            }
        }

        return convertView;
    }
    
    /**
     * Splits at the first dot and keeps the dot in the integer part. For example, "12.50" becomes
     * "12." and "50", "8" becomes "8" and "0" with no dot, and an empty value or "0.0" becomes
     * "0." and "0". A value like "0.00" is not caught by the zero check and splits normally into
     * "0." and "00".
     */
    private void initNum(String total,TextView tvAmount,TextView tvAmountPoint){
        if (StringUtils.isEmpty(total)||total.equals("0.0")) {
            tvAmount.setText("0.");
            tvAmountPoint.setText("0");
        }else {
            if (total.indexOf(".") == -1) {
                tvAmount.setText(total);
                tvAmountPoint.setText("0");
            }else {                    
                tvAmount.setText(total.substring(0, total.indexOf(".")+1));
                tvAmountPoint.setText(total.substring(total.indexOf(".")+1));
            }
        }
    }
    
    class ViewHolder {
        public ImageView ivLeft;
        public TextView tvRmb;
        public TextView tvAmount;
        public TextView tvAmountPoint;
        public TextView tvRedFrom;
        public TextView tvCanUseAmount;
        public TextView tvValidDate;
        public TextView tvRedStatus;
    }

}
