/*
 * Shows the user's delivery addresses with contact, phone, a default badge and an out-of-range
 * mark. Tapping a row marks it as the single default in the shared list, redraws the list, and
 * passes the position to the activity to save. The edit link passes the whole address on. Both
 * listeners are set again on every bind, so they always act on the row's current address.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel.MyAddress;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;

import java.util.List;

/**
 * 我的外卖地址。点击一行把它设为默认地址（也是地址选择的结果），由MyAddressActivity.upDateData(位置)保存；
 * “编辑”打开地址详情（MsgDetailActivity）并带上这条地址。context必须是BaseActivity。
 */
public class MyAddressAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MyAddress> list;

	public MyAddressAdapter(Context context, List<MyAddress> list) {
		this.context = context;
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

	/**
	 * position is final so the row listener can report it to upDateData.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_address_list_item, null);
			holder = new ViewHolder();
			holder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
			holder.tvContactPhone = (TextView) convertView.findViewById(R.id.tvContactPhone);
			holder.tvAddressDetail = (TextView) convertView.findViewById(R.id.tvAddressDetail);
			holder.tvDefault = (TextView) convertView.findViewById(R.id.tvDefault);
			holder.tvOutOfScope = (TextView) convertView.findViewById(R.id.tvOutOfScope);
			holder.tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyAddress address = list.get(position);
		holder.tvContactName.setText(address.contact_name);
		holder.tvContactPhone.setText(address.phone);
		holder.tvAddressDetail.setText(address.address);
		// Each flag sets visibility both ways, so a reused row never keeps the last address's
		// badge or mark.
		holder.tvDefault.setVisibility(address.is_default ? View.VISIBLE : View.GONE);
		holder.tvOutOfScope.setVisibility(address.in_shop_scope ? View.GONE : View.VISIBLE);

		holder.tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("address", address);
				Jump2Page.startActivity("7-10-2", (BaseActivity) context, intent, false, 0);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current shop does not deliver there, so it can't be the order's address.
				if (!address.in_shop_scope) {
					Toast.makeText(context, "该地址不在配送范围内！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Clears every flag first, so exactly one address is default afterwards, even if
				// the list held several.
				for (MyAddress add : list) {
					add.is_default = false;
				}
				address.is_default = true;
				// Redraws the badges before the activity is told, so the screen already shows the
				// new default.
				notifyDataSetChanged();
				((BaseActivity) context).upDateData(Integer.valueOf(position));
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tvContactName;
		private TextView tvContactPhone;
		private TextView tvAddressDetail;
		private TextView tvDefault;
		private TextView tvOutOfScope;
		private TextView tvEdit;
	}
}
