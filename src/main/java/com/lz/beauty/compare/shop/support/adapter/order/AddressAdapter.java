/*
 * Lists community names for picking an address. Each name view also carries its whole AreaInfo, so
 * a click hands back the full record rather than just its text. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.AreaModel;

import java.util.List;

/**
 * 选择小区。ChooseAddressActivity点击时从tvCommunityName的tag取回AreaInfo。
 */
public class AddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AreaModel.AreaInfo> list;

	public AddressAdapter(Context context, List<AreaModel.AreaInfo> list) {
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
			convertView = inflater.inflate(R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.tvCommunityName = (TextView) convertView.findViewById(R.id.tvCommunityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AreaModel.AreaInfo info = list.get(position);
		holder.tvCommunityName.setText(info.name);
		// Set on every bind, so a reused row always returns the AreaInfo it currently shows.
		holder.tvCommunityName.setTag(info);
		return convertView;
	}

	private class ViewHolder {
		private TextView tvCommunityName;
	}
}
