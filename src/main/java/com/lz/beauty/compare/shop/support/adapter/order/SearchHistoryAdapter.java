/*
 * Shows past search terms, one per row, from a copy of the given set. Rows are reused through a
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 搜索历史。SearchActivity点击时把tvTitle的文字放回搜索框再搜索。
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list;

	public SearchHistoryAdapter(Context context, Set<String> history) {
		this.inflater = LayoutInflater.from(context);
		// A copy in the set's iteration order, so positions stay fixed while it is shown.
		this.list = new ArrayList<String>();
		// A null set gives an empty list, so the adapter always has a list to count.
		if (history != null) {
			this.list.addAll(history);
		}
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
			convertView = inflater.inflate(R.layout.search_history_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is the term itself; SearchActivity reads it back from this view.
		holder.tvTitle.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvTitle;
	}
}
