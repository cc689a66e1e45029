/*
 * Supplies rows for a points-exchange goods list in the same way. There are always ten rows, each
 * inflated from credits_list_item with its views cached in a ViewHolder tag. getView sets no
 * content, so each row shows the layout's defaults.
 */
package com.lz.beauty.compare.shop.support.adapter.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;

/**
 * 积分兑换商品adapter
 */
public class PointsExchangeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public PointsExchangeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten, whatever the data.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and findViewById; a recycled row reads its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credits_list_item, null);
            holder = new ViewHolder();
            holder.ivOrderItemPic = (ImageView) convertView.findViewById(R.id.ivOrderItemPic);
            holder.tvOrderItemTitle = (TextView) convertView.findViewById(R.id.tvOrderItemTitle);
            holder.tvCredits = (TextView) convertView.findViewById(R.id.tvCredits);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.tvBuy = (TextView) convertView.findViewById(R.id.tvBuy);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView ivOrderItemPic;
        public TextView tvOrderItemTitle;
        public TextView tvCredits;
        public TextView tvNumber;
        public TextView tvBuy;
    }
}
