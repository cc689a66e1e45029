/*
 * Shows the line items of one takeaway order: picture, name with quantity, subtotal, a free-item
 * tag and a note when the item does not count toward the minimum delivery amount or the red packet
 * amount. Each bind sets every varying view on the row, including the blank and hidden states, so
 * recycled rows keep no text or tags from a previous item.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel.LineItem;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoodOrderDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LineItem> list;

	public FoodOrderDetailAdapter(Context c, List<LineItem> list,boolean isWaimai) {
		inflater = LayoutInflater.from(c);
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
			convertView = inflater.inflate(R.layout.food_order_detail_item,
					null);
			holder = new ViewHolder();
			holder.ivFoodOrderIcon = (ImageView) convertView
					.findViewById(R.id.ivFoodOrderIcon);
			holder.tvFoodOrderName = (TextView) convertView
					.findViewById(R.id.tvFoodOrderName);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			holder.tvOrderStatus = (TextView) convertView
					.findViewById(R.id.tvOrderStatus);
			holder.tvIsFree = (TextView) convertView
					.findViewById(R.id.tvIsFree);
			holder.tvSpecsName = (TextView) convertView
					.findViewById(R.id.tvSpecsName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LineItem item=list.get(position);
		// The picture is loaded through Universal Image Loader, with options built around the
		// default300 drawable.
		ImageLoader.getInstance().displayImage(item.image_url, holder.ivFoodOrderIcon,Utils.getImageOptions(R.drawable.default300));
		// For example, product "Rice" with quantity 2 shows as "Rice X2".
		holder.tvFoodOrderName.setText(item.product_name+" X"+item.quantity);
		holder.tvAmount.setText(item.subtotal);
		// The combined case is tested first because each single check would also match it; when
		// both flags are false, only the combined note is shown.
		if((!item.attend_shipping_start_amount)&&(!item.attend_credit)){
			holder.tvSpecsName.setText("该商品不计入起送、红包金额");
		}else if(!item.attend_shipping_start_amount){
			holder.tvSpecsName.setText("该商品不计入起送金额");
		}else if(!item.attend_credit){
			holder.tvSpecsName.setText("该商品不计入红包金额");
		}else{
			// Empty text clears a note left on a recycled row.
			holder.tvSpecsName.setText("");
		}
		if (item.is_free_item) {
			holder.tvIsFree.setVisibility(View.VISIBLE);
		} else {
			holder.tvIsFree.setVisibility(View.GONE);
		}
		// The status view in this row layout is hidden for every line item.
		holder.tvOrderStatus.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		public TextView tvOrderStatus;
		public TextView tvSpecsName;
		public TextView tvAmount;
		public TextView tvFoodOrderName;
		public ImageView ivFoodOrderIcon;
		public TextView tvIsFree;
	}
}
