/*
 * Binds home-page components to rows that show a picture, an icon and a title, and turns a tap
 * into a web link or an in-app screen. Picture heights depend on the shared pictureWidth field.
 * That field stays 0 until a posted runnable reads the laid-out width of a picture view. The
 * runnable then calls notifyDataSetChanged, so every row is bound again at its proper height.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<HomeModel.Region.Component> list;
	private LayoutInflater inflater;
	private int itemHeight;
	/**
	 * Width in pixels of a laid-out picture view; while it is 0, every picture height set in
	 * getView is 0 as well.
	 */
	private int pictureWidth;

	public HomeAdapter(Context c, List<HomeModel.Region.Component> list) {
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.list = list;
		this.itemHeight = Utils.dip2px(187.0F);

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
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_one_list_item, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HomeModel.Region.Component component = list.get(position);

		// measure the picture width once it is laid out, then redraw
		if (pictureWidth == 0) {
			// Each getView call made before the first runnable has run posts a runnable of its
			// own; they all store the same width, and each one triggers a re-bind.
			final ImageView picView = holder.ivPic;
			picView.post(new Runnable() {
				@Override
				public void run() {
					pictureWidth = picView.getWidth();
					notifyDataSetChanged();
				}
			});
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivPic.getLayoutParams();
		// For a measured width of 400: type 0 gives 400*3/4 = 300, type 2 gives 400*4/3 = 533
		// after integer division, and any other type gives 400.
		int imagetype = component.image_size_type;
		// 4:3=0 1:1=1(1) 3:4=2(1.333)

		if (imagetype == 0) {
			params.height = pictureWidth * 3 / 4;
		} else if (imagetype == 2) {
			params.height = pictureWidth * 4 / 3;
		} else {
			params.height = pictureWidth;
		}
		holder.ivPic.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(
				component.image,
				holder.ivPic,
				Utils.getImageOptions(R.drawable.default300));
		ImageLoader.getInstance().displayImage(
				component.icon,
				holder.ivIcon,
				Utils.getImageOptions(R.drawable.sub_icon));

		String allName = "";
		// With subtitle "New" and title "Gloss" the text becomes "New  Gloss", joined by two
		// spaces; an empty subtitle leaves only the title.
		if (StringUtils.isEmpty(component.subtitle)) {
			allName = component.title;
		} else {
			allName = component.subtitle + "  " + component.title;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(allName);
		ForegroundColorSpan graySpan = new ForegroundColorSpan(ResLoader.getColor(R.color.subtitle_color));
		// The gray span runs from 0 to the subtitle length, so only the subtitle is colored; with
		// no subtitle the span has zero length and nothing turns gray.
		builder.setSpan(graySpan, 0, StringUtils.isEmpty(component.subtitle) ? 0 : component.subtitle.length(),
				builder.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.tvTitle.setText(builder);

		// A fresh listener is set on every bind, so a recycled row always opens the component it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (component.app_page_id.startsWith("http://")) {
					String url = component.app_page_id;
					intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else if(component.app_page_id.equals("5-3-3-1")){
					OrderListModel orderList = new OrderListModel();
					// Order is an inner class, so it is built through an OrderListModel instance,
					// and only product_id is filled before it is sent as the order extra.
					OrderListModel.Order order = orderList.new Order();
					order.product_id = component.entity_id;
					intent.putExtra("order", order);
					// The cast needs the adapter's context to be a BaseActivity; any other context
					// makes the tap throw ClassCastException.
					Jump2Page.startActivity(component.app_page_id, (BaseActivity) context, intent, false, 0);
				}else{
					intent.putExtra("entityId", component.entity_id);
					Jump2Page.startActivity(component.app_page_id, (BaseActivity) context, intent, false, 0);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView ivPic;
		public ImageView ivIcon;
		public TextView tvTitle;
	}
}
