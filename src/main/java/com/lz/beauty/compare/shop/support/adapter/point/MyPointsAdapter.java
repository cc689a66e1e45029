/*
 * Supplies a list with ten rows inflated from my_points_item, each holding the text views
 * tvPointsFrom, tvPointsDate and tvPointsNum in a ViewHolder.
 */
package com.lz.beauty.compare.shop.support.adapter.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;

/**
 * 我的积分的明细，inflated from my_points_item.
 */
public class MyPointsAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public MyPointsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten; no data list backs this adapter.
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
        // Views are found once per new row and cached in the tag for recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_points_item, null);
            holder = new ViewHolder();
            holder.tvPointsFrom = (TextView) convertView.findViewById(R.id.tvPointsFrom);
            holder.tvPointsDate = (TextView) convertView.findViewById(R.id.tvPointsDate);
            holder.tvPointsNum = (TextView) convertView.findViewById(R.id.tvPointsNum);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * The fields are public so the holder acts as a plain record of one row's views, and each
     * holder belongs to exactly one inflated row.
     */
    class ViewHolder {
        public TextView tvPointsFrom;
        public TextView tvPointsDate;
        public TextView tvPointsNum;
    }
}
