/*
 * Fills a list of classify rows, each with an image and a name, and turns a tap into navigation. A
 * web link opens in a viewer, and every other page id goes through Jump2Page carrying the row's
 * entity id. Rows are reused through a ViewHolder kept in the view's tag. The click listener is
 * set again on every bind, so a reused row always acts on its current item.
 */
package com.lz.beauty.compare.shop.support.adapter.appointment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.ClassifyModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 外卖分类。每一行是一个分类的跳转：点击按app_page_id打开页面，规则与首页组件（HomeAdapter）相同。
 */
public class ClassifyAdapter extends BaseAdapter {
	/**
	 * Kept for starting activities; for any non-link id it is cast to BaseActivity, so it must be
	 * one.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<ClassifyModel.Classify> list;

	public ClassifyAdapter(Context context, List<ClassifyModel.Classify> list) {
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
			// Inflated without a parent, so the list sizes the row itself.
			convertView = inflater.inflate(R.layout.classify_list_item, null);
			holder = new ViewHolder();
			holder.ivClassifyPic = (ImageView) convertView.findViewById(R.id.ivClassifyPic);
			holder.tvClassifyName = (TextView) convertView.findViewById(R.id.tvClassifyName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyModel.Classify classify = list.get(position);
		ImageLoader.getInstance().displayImage(classify.image_url, holder.ivClassifyPic,
				Utils.getImageOptions(R.drawable.default300));
		holder.tvClassifyName.setText(classify.name);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row with no page id does nothing when tapped.
				if (classify.app_page_id == null) {
					return;
				}
				Intent intent = new Intent();
				if (classify.app_page_id.startsWith("http://")) {
					intent = new Intent("android.intent.action.VIEW", Uri.parse(classify.app_page_id));
					context.startActivity(intent);
				} else if (classify.app_page_id.equals("5-3-3-1")) {
					OrderListModel orderList = new OrderListModel();
					OrderListModel.Order order = orderList.new Order();
					order.product_id = classify.entity_id;
					intent.putExtra("order", order);
					Jump2Page.startActivity(classify.app_page_id, (BaseActivity) context, intent, false, 0);
				} else {
					// Every other page id gets the raw entity id as the "entityId" extra.
					intent.putExtra("entityId", classify.entity_id);
					Jump2Page.startActivity(classify.app_page_id, (BaseActivity) context, intent, false, 0);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivClassifyPic;
		private TextView tvClassifyName;
	}
}
