/*
 * Shows one channel name per row for the found page. Each title view also carries its channel id,
 * so a click handler can read both the name and the id from the same view. Rows are reused through
 * a ViewHolder kept in the view's tag.
 */
package com.lz.beauty.compare.shop.support.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;

import java.util.List;

/**
 * 发现页的频道列表。FoundFragment点击时从tvChannelTitle读出频道名（文字）和频道id（Integer tag）。
 */
public class FoundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChannelItemModel.Channel> list;

	public FoundAdapter(Context context, List<ChannelItemModel.Channel> list) {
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
			convertView = inflater.inflate(R.layout.found_channel_item, null);
			holder = new ViewHolder();
			holder.tvChannelTitle = (TextView) convertView.findViewById(R.id.tvChannelTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelItemModel.Channel channel = list.get(position);
		holder.tvChannelTitle.setText(channel.name);
		// The tag is set on every bind, so a reused row never keeps the previous channel's id. It
		// is boxed as Integer because FoundFragment reads it back as one.
		holder.tvChannelTitle.setTag(Integer.valueOf(channel.channel_id));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvChannelTitle;
	}
}
