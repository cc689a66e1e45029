/*
 * Shows products as rows with a picture, name, current price and struck-through original price,
 * plus a corner badge for flash-sale or recommended items. The constructor reads the screen width
 * once. getView uses that width to set the picture height only when a row is first inflated; later
 * binds keep that height through the recycled view.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Order> list;
	private float screenWidth;

	public OrderAdapter(Context c, List<Order> list, boolean isWaimai) {
		this.inflater = LayoutInflater.from(c);
		this.list = list;
		// The context must be a BaseActivity because its window manager supplies the display
		// metrics; any other Context throws ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((BaseActivity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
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
			convertView = inflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivJ = (ImageView) convertView.findViewById(R.id.ivJ);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvAmountOld = (TextView) convertView.findViewById(R.id.tvAmountOld);
			// The strike-through flag is set only at inflation because the paint stays with the
			// view when it is recycled.
			holder.tvAmountOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			holder.tvAmountOld.getPaint().setAntiAlias(true);
			// The height is 4/3 of half the width left after 10 dip; on a 1080 px screen where
			// dip2px(10) gives 30, (1080 - 30) / 2 * 4 / 3 = 700 px.
			holder.ivPic.getLayoutParams().height=(int) ((screenWidth-Utils.dip2px(10))/2*4/3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		ImageLoader.getInstance().displayImage(order.image_url, holder.ivPic,Utils.getImageOptions(R.drawable.default300));
		// The flash-sale badge takes priority over the recommended badge; recommended is a string
		// compared with "true", and any other value hides the badge.
		if(order.is_flash_sale){
			holder.ivJ.setVisibility(View.VISIBLE);
			holder.ivJ.setImageResource(R.drawable.te);
		}else{
			if (order.recommended.equals("true")){
				holder.ivJ.setVisibility(View.VISIBLE);
				holder.ivJ.setImageResource(R.drawable.j);
			}else{
				holder.ivJ.setVisibility(View.GONE);
			}
		}
		// Tagging the picture with its Order lets code holding that view get the product without
		// knowing its position.
		holder.ivPic.setTag(order);
		holder.tvName.setText(order.name);
		holder.tvAmount.setText(order.app_price);
		holder.tvAmountOld.setText(order.original_price);
		return convertView;
	}

	class ViewHolder {
		private ImageView ivPic;
		private ImageView ivJ;
		public TextView tvName;
		public TextView tvAmount;
		public TextView tvAmountOld;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
