/*
 * Shows products in a two-column grid whose add and remove buttons edit a shopping cart kept
 * through PrefController. Each bind reloads chooseNum from the stored cart by product_id, so the
 * cart rather than the list decides the count shown. A tap changes chooseNum on the row's Order.
 * upDateCar then writes that count into the stored cart, matched by product_sku_id, notifies the
 * hosting BaseActivity and calls notifyDataSetChanged, which re-binds each row from the updated
 * cart.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页的菜信息。
 */
public class HomeGridAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<OrderListModel.Order> list;
	private float itemWidth;
	
	public HomeGridAdapter(Context context,List<OrderListModel.Order> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// If getDensity returns 1080 as its first value and dip2px(24) gives 72, each column is
		// (1080 - 72) / 2 = 504.
		itemWidth = (Utils.getDensity(context)[0]-Utils.dip2px(8 * 3))/2.0F;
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_home_gridview, null);

			holder.rivOrder = (RoundedImageView) convertView.findViewById(R.id.rivOrder);
			holder.rivTe = (RoundedImageView) convertView.findViewById(R.id.rivTe);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvAddNum = (TextView) convertView.findViewById(R.id.tvAddNum);
			holder.ivRemoveToCar = (ImageView) convertView.findViewById(R.id.ivRemoveToCar);
			holder.ivAddToCar = (ImageView) convertView.findViewById(R.id.ivAddToCar);
			
			// Set only when a row is inflated, this makes the picture as tall as the column is
			// wide; recycled rows keep the height.
			holder.rivOrder.getLayoutParams().height = (int) itemWidth;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderListModel.Order order = list.get(position);
		// Every bound order is marked checked, whether or not it is in the cart.
		order.isCheck = true;
		//设置菜单项左右的padding值
		if(position%2 == 0) {
			// Even positions form the left column and get left padding, odd ones get right
			// padding; for example, 0 and 2 sit on the left, 1 and 3 on the right.
			convertView.setPadding(Utils.dip2px(8), 0, 0, 0);
		} else {
			convertView.setPadding(0, 0, Utils.dip2px(8), 0);
		}
		
		// The SKU is reset to the default on every bind, so upDateCar always matches the cart by
		// the default SKU.
		order.product_sku_id = order.default_product_sku_id;
		ImageLoader.getInstance().displayImage(order.image_url, holder.rivOrder, Utils.getImageOptions(R.drawable.default300));
		// A flash-sale badge takes precedence over the recommended one, and recommended is
		// compared as the string "true".
		if(order.is_flash_sale){
			holder.rivTe.setVisibility(View.VISIBLE);
			holder.rivTe.setImageResource(R.drawable.te);
		}else if (order.recommended.equals("true")) {
			holder.rivTe.setVisibility(View.VISIBLE);
			holder.rivTe.setImageResource(R.drawable.j);
		}else {
			holder.rivTe.setVisibility(View.GONE);
		}
		
		// 获取缓存的购物车信息
		boolean isCar = false;
		// Matching is by product_id and the first hit wins; with no hit the count is set to 0,
		// which clears any value left over from an earlier bind.
		for (OrderListModel.Order carOrder : PrefController.getShoppingCar()) {
			if(carOrder.product_id.equals(order.product_id)) {
				isCar = true;
				order.chooseNum = carOrder.chooseNum;
				break;
			}
		}
		if(!isCar) {
			order.chooseNum = 0;
		}
		
		// The count and the remove button appear only from one item up, while the add button is
		// always visible.
		if(order.chooseNum>=1){
			holder.tvAddNum.setText("" + order.chooseNum);
			holder.tvAddNum.setVisibility(View.VISIBLE);
			holder.ivRemoveToCar.setVisibility(View.VISIBLE);
		}else {
			holder.tvAddNum.setVisibility(View.GONE);
			holder.ivRemoveToCar.setVisibility(View.GONE);
		}
		holder.ivAddToCar.setVisibility(View.VISIBLE);
		
		final ImageView add = holder.ivAddToCar;
		ImageView remove = holder.ivRemoveToCar;
		
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除item
				if (order.chooseNum > 0) {
					// The guard keeps the count from going below zero, and a count that reaches
					// zero removes the cart entry in upDateCar.
					order.chooseNum --;
					upDateCar(order);
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加item
				order.isCheck = true;
				int[] startlocation = new int[2];
				add.getLocationInWindow(startlocation);
				// An exception from the animation is only printed, so the count still goes up.
				try {
					((BaseActivity)context).startAnimForView(null, startlocation, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				order.chooseNum ++;
				upDateCar(order);
			}
		});
		
		
		holder.tvAmount.setTag(order);
		holder.tvTitle.setText(order.name);
		// The price is shown after the rmb string resource.
		holder.tvAmount.setText(ResLoader.getString(R.string.rmb)+order.app_price);
				
		return convertView;
	}
	
	private class ViewHolder{
		private RoundedImageView rivOrder;
		private RoundedImageView rivTe;
		private TextView tvTitle;
		private ImageView ivAddToCar;
		private ImageView ivRemoveToCar;
		private TextView tvAddNum;
		private TextView tvAmount;
	}
	
	/**
	 * 更新购物车
	 * @param order
	 */
	private void upDateCar(OrderListModel.Order order) {
		// Finds the cart entry with the same product_sku_id and copies chooseNum into it; a zero
		// count marks the entry for removal, otherwise its SKU fields are refreshed and the cart
		// is stored at once.
		List<OrderListModel.Order> carOrders = PrefController.getShoppingCar();
		boolean has = false;
		OrderListModel.Order deleteOrder = null;
		for (OrderListModel.Order order2 : carOrders) {
			if(order.product_sku_id.equals(order2.product_sku_id)) {
				has = true;
				order2.chooseNum = order.chooseNum;
				if(order.chooseNum == 0) {
					deleteOrder = order2;
				}else {
					order2.default_product_sku_id = order.default_product_sku_id;
					order2.product_sku_id = order.default_product_sku_id;
					PrefController.storageShoppingCar(carOrders);
				}
				break;
			}
		}
		// Removal happens after the loop, because removing inside the for-each loop would throw
		// ConcurrentModificationException.
		if(deleteOrder != null) {
			carOrders.remove(deleteOrder);
			PrefController.storageShoppingCar(carOrders);
		}
		// If no entry has this SKU, the item is new to the cart, so it is appended and the cart is
		// stored.
		if (!has) {
			OrderListModel orderListModel = new OrderListModel();
			OrderListModel.Order order2 = orderListModel.new Order();
			order2.app_price = order.app_price;
			order2.chooseNum = order.chooseNum;
			order2.name = order.name;
			order2.product_id = order.product_id;
			order2.product_sku_id = order.product_sku_id;
			order2.default_product_sku_id = order.default_product_sku_id;
			carOrders.add(order);
			PrefController.storageShoppingCar(carOrders);
		}
		((BaseActivity) context).upDateCar();
		// The activity's upDateCar runs first, which requires a BaseActivity context; the refresh
		// that follows re-reads every count from the stored cart.
		notifyDataSetChanged();
	}
	
}
