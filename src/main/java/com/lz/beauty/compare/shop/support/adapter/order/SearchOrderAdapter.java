/*
 * Shows search results: each product's picture, name, price and, when it differs, the struck-out
 * original price. The add button checks sold-out first, then the animation lock, then specs. A
 * product with specs goes to the dialog. Any other product locks the button, is added with its
 * default SKU, and starts the flying picture. If the animation cannot start, the error is logged
 * and the lock is released.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果。SearchActivity点击一行时从tvMoney的tag取回Order。
 * 行上的“+”加入购物车，购物车由页面自己管理：有规格的商品交给showDialog(product_id, order)选规格，
 * 其它的用upDateData(order)加一件，再用startAnim播放飞入购物车的动画；动画结束时页面的upDateNum()
 * 恢复canClick。context必须是BaseActivity。
 */
public class SearchOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<OrderListModel.Order> list;

	public SearchOrderAdapter(Context context, List<OrderListModel.Order> list, boolean isWaimai) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_order_item, null);
			holder = new ViewHolder();
			holder.ivSearchPic = (ImageView) convertView.findViewById(R.id.ivSearchPic);
			holder.tvSearchName = (TextView) convertView.findViewById(R.id.tvSearchName);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvOldMoney = (TextView) convertView.findViewById(R.id.tvOldMoney);
			holder.tvAddToCar = (TextView) convertView.findViewById(R.id.tvAddToCar);
			// Strike-through for the original price; setFlags replaces all flags, so anti-aliasing
			// is set again with it (as OrderAdapter does).
			holder.tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderListModel.Order order = list.get(position);
		ImageLoader.getInstance().displayImage(order.image_url, holder.ivSearchPic,
				Utils.getImageOptions(R.drawable.default300));
		holder.tvSearchName.setText(order.name);
		// The price is shown as the rmb string followed by app_price.
		holder.tvMoney.setText(ResLoader.getString(R.string.rmb) + order.app_price);
		holder.tvMoney.setTag(order);
		// The original price is hidden when missing or equal to app_price, so only a real discount
		// is struck through.
		if (order.original_price == null || order.original_price.equals(order.app_price)) {
			holder.tvOldMoney.setVisibility(View.GONE);
		} else {
			holder.tvOldMoney.setVisibility(View.VISIBLE);
			holder.tvOldMoney.setText(ResLoader.getString(R.string.rmb) + order.original_price);
		}

		// The row's picture is kept so the click handler can start the flying image from its place
		// on screen.
		final ImageView pic = holder.ivSearchPic;
		holder.tvAddToCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity activity = (BaseActivity) context;
				// sold_out is compared with the string "true"; any other value, null included,
				// counts as in stock.
				if ("true".equals(order.sold_out)) {
					Toast.makeText(context, "当前商品已售完！", Toast.LENGTH_SHORT).show();
					return;
				}
				// A fly-to-car animation is still running.
				if (!activity.getClickAble()) {
					return;
				}
				// Products with specs go to the spec dialog without taking the lock, since nothing
				// is added yet.
				if (order.specs != null && order.specs.size() != 0) {
					activity.showDialog(order.product_id, order);
					return;
				}
				// The lock is taken before adding, so a second tap while the picture flies is
				// ignored.
				activity.setClickAble(false);
				order.isCheck = true;
				// No spec was chosen, so the product's default SKU is the one added.
				order.product_sku_id = order.default_product_sku_id;
				activity.upDateData(order);

				// A failed animation is only logged, as in HomeGridAdapter; the item is in the car
				// already, and the button must not stay locked.
				try {
					int[] startLocation = new int[2];
					// Window coordinates of the row picture are where the flying copy starts.
					pic.getLocationInWindow(startLocation);
					ImageView flying = new ImageView(context);
					// The flying copy takes the row picture's size.
					flying.setLayoutParams(new RelativeLayout.LayoutParams(pic.getLayoutParams()));
					activity.startAnim(flying, startLocation, order.image_url);
				} catch (Exception e) {
					e.printStackTrace();
					activity.setClickAble(true);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivSearchPic;
		private TextView tvSearchName;
		private TextView tvMoney;
		private TextView tvOldMoney;
		private TextView tvAddToCar;
	}
}
