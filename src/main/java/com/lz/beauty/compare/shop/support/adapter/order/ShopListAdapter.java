/*
 * Lists shops with a picture, name, address and phone. A tap leads to a different next step for
 * queueing, takeaway or dine-in, chosen by two flags given at construction. Rows are reused
 * through a ViewHolder kept in the view's tag. The click listener is set again on every bind for
 * the row's current shop.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.ShopListModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.TableChooseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.QueueActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择门店。点一家店：外卖直接把shop_id作为ShopListActivity的结果返回；堂食先去选桌（TableChooseActivity，
 * 它的结果由ShopListActivity转回）；排队去取票页。后两者都以10001打开，结果回到ShopListActivity。
 * context必须是ShopListActivity这样的Activity。
 */
public class ShopListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShopListModel.ShopDetail> list;
	/**
	 * When true, a tap returns the chosen shop to the caller and closes the screen.
	 */
	private boolean isWaimai;
	/**
	 * When true, a tap opens the queue page; this is checked before isWaimai, so it wins if both
	 * are set.
	 */
	private boolean isQueue;

	/**
	 * entity_id is accepted as ShopListActivity passes it; no row uses it.
	 */
	public ShopListAdapter(Context context, List<ShopListModel.ShopDetail> list, boolean isWaimai,
			boolean isQueue, String entity_id) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.isWaimai = isWaimai;
		this.isQueue = isQueue;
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
			convertView = inflater.inflate(R.layout.shop_list_item, null);
			holder = new ViewHolder();
			holder.ivShopListPic = (ImageView) convertView.findViewById(R.id.ivShopListPic);
			holder.tvShopListName = (TextView) convertView.findViewById(R.id.tvShopListName);
			holder.tvShopListAddress = (TextView) convertView.findViewById(R.id.tvShopListAddress);
			holder.tvShopListPhone = (TextView) convertView.findViewById(R.id.tvShopListPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopListModel.ShopDetail shop = list.get(position);
		ImageLoader.getInstance().displayImage(shop.image_url, holder.ivShopListPic,
				Utils.getImageOptions(R.drawable.default300));
		holder.tvShopListName.setText(shop.name);
		holder.tvShopListAddress.setText(shop.address);
		holder.tvShopListPhone.setText(shop.phone);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs an Activity for startActivityForResult, setResult and finish.
				Activity activity = (Activity) context;
				if (isQueue) {
					activity.startActivityForResult(new Intent(activity, QueueActivity.class)
							.putExtra("shop_id", shop.shop_id), 10001);
				} else if (isWaimai) {
					Intent data = new Intent();
					data.putExtra("shop_id", shop.shop_id);
					// The caller also gets a "status" extra set to "return" alongside the shop id.
					data.putExtra("status", "return");
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				} else {
					// When neither flag is set, the shop is for dine-in, so table choice comes
					// next.
					activity.startActivityForResult(new Intent(activity, TableChooseActivity.class)
							.putExtra("shop_id", shop.shop_id), 10001);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivShopListPic;
		private TextView tvShopListName;
		private TextView tvShopListAddress;
		private TextView tvShopListPhone;
	}
}
