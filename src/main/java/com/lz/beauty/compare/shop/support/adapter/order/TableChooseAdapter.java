/*
 * Binds a list of tables to rows inflated from table_choose_item, with one text view per row.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.TableChooseModel;

import java.util.List;

/**
 * 选择桌子。TableChooseActivity点击时从tvTableName读出桌名（文字）和table_id（String tag）。
 */
public class TableChooseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Stored as given, not copied, so edits to the caller's list show up once notifyDataSetChanged
	 * is called.
	 */
	private List<TableChooseModel.Table> list;

	public TableChooseAdapter(Context context, List<TableChooseModel.Table> list) {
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
			convertView = inflater.inflate(R.layout.table_choose_item, null);
			holder = new ViewHolder();
			holder.tvTableName = (TextView) convertView.findViewById(R.id.tvTableName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TableChooseModel.Table table = list.get(position);
		holder.tvTableName.setText(table.name);
		// The tag is set on every bind, so a recycled row never keeps the previous table's id.
		holder.tvTableName.setTag(table.table_id);
		return convertView;
	}

	private class ViewHolder {
		private TextView tvTableName;
	}
}
