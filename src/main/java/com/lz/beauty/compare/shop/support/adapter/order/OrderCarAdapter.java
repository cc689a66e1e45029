/*
 * Shows the cart, for takeaway or regular orders as isWaimai selects, with a check box, quantity
 * buttons and a delete icon on each row. Each delete, quantity change or sold-out drop edits the
 * shared orders list in place and saves the whole list to the matching preference store. It then
 * asks the hosting OrderCarActivity to update and redraws the list. Checking or unchecking a row
 * instead reports the count and amount change to the activity through refreshableView, so the
 * context must be both an OrderCarActivity and a BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderCarAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<Order> orders;
	/**
	 * Selects the store: true saves through storageShoppingCar, false through storageOrderCar.
	 */
	private boolean isWaimai=false;
	
	@SuppressLint("UseSparseArrays")
	public OrderCarAdapter(Context c, List<Order> orders,boolean isWaimai) {
		this.context=c;
		this.inflater=LayoutInflater.from(c);
		this.orders=orders;
		this.isWaimai=isWaimai;
	}

	@Override
	public int getCount() {
		return orders.size();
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
		if(convertView==null){
			convertView = inflater.inflate(R.layout.order_car_item, null);
			holder = new ViewHolder();
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
			holder.ivOrderCarPic = (ImageView) convertView.findViewById(R.id.ivOrderCarPic);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			holder.tvDishName = (TextView) convertView.findViewById(R.id.tvDishName);
			holder.tvPlus = (TextView) convertView.findViewById(R.id.tvPlus);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvMinus = (TextView) convertView.findViewById(R.id.tvMinus);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
			holder.tvSpecs = (TextView) convertView.findViewById(R.id.tvSpecs);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Order order=orders.get(position);
		holder.cbCheck.setVisibility(View.VISIBLE);
		// The listener is replaced before setChecked below, so on a recycled row setChecked fires
		// this row's listener rather than the previous order's; because the box is set to
		// order.isCheck, the guard then makes that call do nothing.
		holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only real changes are reported, so the activity never adds the same count and
				// total twice.
				if (order.isCheck != isChecked) {
					order.isCheck = isChecked;
					// The deltas are signed: with chooseNum 2 and app_price "3.5", checking sends
					// +2 and 2 × 3.5, and unchecking sends -2 and 2 × -3.5; an app_price that is
					// not a number makes parseDouble throw NumberFormatException.
					if (isChecked) {
						((BaseActivity)context).refreshableView(order.chooseNum, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)),order);
					} else {
						((BaseActivity)context).refreshableView(-order.chooseNum, ArithUtil.mul(order.chooseNum,-Double.parseDouble(order.app_price)), order);
					}

				}
			}
		});
		holder.cbCheck.setChecked(order.isCheck);
		
		if(!StringUtils.isEmpty(order.product_sku_name)){
			holder.tvSpecs.setText(order.product_sku_name);
		}
		// Same ordering as the detail list. The combined exclusion is tested first; otherwise the
		// row shows its SKU name, or empty text to clear a recycled row.
		if((!order.attend_shipping_start_amount)&&(!order.attend_credit)){
			holder.tvSpecs.setText("该商品不计入起送、红包金额");
		}else if(!order.attend_shipping_start_amount){
			holder.tvSpecs.setText("该商品不计入起送金额");
		}else if(!order.attend_credit){
			holder.tvSpecs.setText("该商品不计入红包金额");
		}else{
			holder.tvSpecs.setText(StringUtils.isEmpty(order.product_sku_name) ? "" : order.product_sku_name);
		}
			
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes from the same list object the adapter was given, then saves it so the
				// stored cart matches what is shown.
				orders.remove(order);
				if(isWaimai){
					PrefController.storageShoppingCar(orders);
				}else{
					PrefController.storageOrderCar(orders);
				}
				((OrderCarActivity) context).update();
				notifyDataSetChanged();
			}
		});
		
		ImageLoader.getInstance().displayImage(order.image_url, holder.ivOrderCarPic,Utils.getImageOptions(R.drawable.default300));
		holder.tvNum.setText(order.chooseNum + "");
		// The line total is the quantity times the parsed unit price, for example 3 × 2.5.
		holder.tvAmount.setText(ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price))+"");
		holder.tvDishName.setText(order.name);
		// A sold-out item is dropped from the cart while its row is being bound, with the cart
		// saved and the screen refreshed; its row is still returned for this pass.
		if (order.sold_out.equals("true")) {
			orders.remove(order);
			((OrderCarActivity) context).update();
			if(isWaimai){
				PrefController.storageShoppingCar(orders);
			}else{
				PrefController.storageOrderCar(orders);
			}
			notifyDataSetChanged();
		} else {
			holder.tvOrderStatus.setVisibility(View.GONE);
			// The count view is captured so the click handlers can update its text at once, before
			// the redraw.
			final TextView num=holder.tvNum;
			holder.tvPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper limit is applied; each tap adds one and saves the whole cart.
					++order.chooseNum;
					num.setText(order.chooseNum + "");
					if(isWaimai){
						PrefController.storageShoppingCar(orders);
					}else{
						PrefController.storageOrderCar(orders);
					}
					((OrderCarActivity) context).update();
					notifyDataSetChanged();
				}
			});
			holder.tvMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The quantity stops at zero; a minus tap at zero saves nothing and only
					// redraws.
					if (order.chooseNum > 0) {
						--order.chooseNum;
						num.setText(order.chooseNum + "");
						if(isWaimai){
							PrefController.storageShoppingCar(orders);
						}else{
							PrefController.storageOrderCar(orders);
						}
						((OrderCarActivity) context).update();
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class ViewHolder{
		public TextView tvSpecs;
		public TextView tvOrderStatus;
		public TextView tvDishName;
		public TextView tvAmount;
		public TextView tvPlus;
		public TextView tvNum;
		public TextView tvMinus;
		public ImageView ivOrderCarPic;
		public ImageView ivDelete;
		public CheckBox cbCheck;
	}
}
