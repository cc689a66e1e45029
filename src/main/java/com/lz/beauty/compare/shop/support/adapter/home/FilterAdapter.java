/*
 * Shows the text of each filter option in a list. The list may be null, which gives zero rows.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;

import java.util.List;

/**
 * 外卖首页的筛选项（分类、综合、价格）。点击由列表的OnItemClickListener按位置处理。
 */
public class FilterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TakeOutHeaderModel.Filter.FilterInFilter> list;

	public FilterAdapter(Context context, List<TakeOutHeaderModel.Filter.FilterInFilter> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Unlike the other adapters here, a null list is allowed and shows nothing. getItem still
		// needs a real list, though.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.filter_list_item, null);
			holder = new ViewHolder();
			holder.tvFilterText = (TextView) convertView.findViewById(R.id.tvFilterText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the text is bound; the list's own item-click position picks the filter.
		holder.tvFilterText.setText(list.get(position).filter_text);
		return convertView;
	}

	private class ViewHolder {
		private TextView tvFilterText;
	}
}
