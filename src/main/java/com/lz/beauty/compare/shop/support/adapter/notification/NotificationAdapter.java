/*
 * Feeds a list view with one row per notification type, pairing each type's name and icon with an
 * unread count kept in preferences. getView reuses recycled rows through the ViewHolder stored in
 * the row's tag. It reads the badge count again on every bind, so any redraw shows the current
 * stored counts.
 */
package com.lz.beauty.compare.shop.support.adapter.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.notification.NotificationModel.MyNotification;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyNotification> list;
	
	public NotificationAdapter(Context c, List<MyNotification> list) {
		this.inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_item, null);
			holder = new ViewHolder();
			holder.ivItemIcon = (ImageView) convertView.findViewById(R.id.ivItemIcon);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
			holder.tvItemNotify = (TextView) convertView.findViewById(R.id.tvItemNotify);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyNotification n=list.get(position);
		holder.tvItemName.setText(n.name);
		// The icon is found by a drawable name built from the type id, so type 7 loads the
		// drawable named "_7".
		holder.ivItemIcon.setImageResource(ResLoader.getIdentifier("_"+n.notice_type_id, "drawable"));
		// Tagging the name view with the type id lets code that holds that view read back which
		// notification type the row shows.
		holder.tvItemName.setTag(n.notice_type_id);
		// Counts are stored in the "notification" preference group, keyed by the type id as a
		// string.
		int num=PrefController.loadIntParam("notification", String.valueOf(n.notice_type_id));
		if(num>0){
			holder.tvItemNotify.setVisibility(View.VISIBLE);
			holder.tvItemNotify.setText(String.valueOf(num));
		}else{
			// Hiding the badge when the count is zero or less also clears a count left on a
			// recycled row.
			holder.tvItemNotify.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivItemIcon;
		public TextView tvItemName;
		public TextView tvItemNotify;
	}
}
