/*
 * Shows the steps of a delivery order, one status and time per row. The first row is coloured A1
 * and the rest B3. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.ScheduleInfoModel;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

/**
 * 外卖订单的配送进度：每一步的状态和时间，第一行（服务器给出的最新一步）突出显示。
 */
public class ScheduleInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScheduleInfoModel.ScheduleInfo> list;

	public ScheduleInfoAdapter(Context context, List<ScheduleInfoModel.ScheduleInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_info_item, null);
			holder = new ViewHolder();
			// The dot is a plain View; only its background colour is changed.
			holder.vScheduleDot = convertView.findViewById(R.id.vScheduleDot);
			holder.tvScheduleStatus = (TextView) convertView.findViewById(R.id.tvScheduleStatus);
			holder.tvScheduleTime = (TextView) convertView.findViewById(R.id.tvScheduleTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScheduleInfoModel.ScheduleInfo info = list.get(position);
		holder.tvScheduleStatus.setText(info.status);
		holder.tvScheduleTime.setText(info.time);
		// Both branches set both values, so a recycled row never keeps the other style.
		if (position == 0) {
			// The background takes a resource id directly. setTextColor needs a colour value, so
			// ResLoader.getColor turns the same resource into one.
			holder.vScheduleDot.setBackgroundResource(R.color.A1);
			holder.tvScheduleStatus.setTextColor(ResLoader.getColor(R.color.A1));
		} else {
			holder.vScheduleDot.setBackgroundResource(R.color.B3);
			holder.tvScheduleStatus.setTextColor(ResLoader.getColor(R.color.B3));
		}
		return convertView;
	}

	private class ViewHolder {
		private View vScheduleDot;
		private TextView tvScheduleStatus;
		private TextView tvScheduleTime;
	}
}
