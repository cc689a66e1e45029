/*
 * Supplies rows for an exchange-record list. getCount always reports ten rows, and getView
 * inflates my_exchange_item and caches its picture and text views in a ViewHolder stored as the
 * row's tag. No data source is held and no child view is written to, so every row shows the layout
 * as inflated.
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

public class MyExchangeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public MyExchangeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A fixed count that does not depend on any data.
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
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once. Recycled rows reuse the holder read back from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_exchange_item, null);
            holder = new ViewHolder();
            holder.ivExchangePic = (ImageView) convertView.findViewById(R.id.ivExchangePic);
            holder.tvExchangeName = (TextView) convertView.findViewById(R.id.tvExchangeName);
            holder.tvExchangeNum = (TextView) convertView.findViewById(R.id.tvExchangeNum);
            holder.tvUsedPoints = (TextView) convertView.findViewById(R.id.tvUsedPoints);
            holder.tvExchangeNumber = (TextView) convertView.findViewById(R.id.tvExchangeNumber);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvTimeAgo);
            holder.tvPayStatus = (TextView) convertView.findViewById(R.id.tvPayStatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Holds the looked-up child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView ivExchangePic;

        public TextView tvExchangeName, tvExchangeNum;
        public TextView tvUsedPoints;
        public TextView tvExchangeNumber;
        public TextView tvDate;
        public TextView tvTimeAgo;
        public TextView tvPayStatus;
    }
}
