/*
 * Shows a picture-and-text description made of sections. Each row shows a section's image and
 * text, and hides whichever of the two is empty. Rows are reused through a ViewHolder kept in the
 * view's tag.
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
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图文详情：每段描述一张图片和一段文字，缺哪样就不显示哪样。
 */
public class OrderPicTextDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderPicTextDetailModel.Description> list;

	public OrderPicTextDetailAdapter(Context context, List<OrderPicTextDetailModel.Description> list) {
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
			convertView = inflater.inflate(R.layout.pic_text_detail_item, null);
			holder = new ViewHolder();
			holder.ivDescriptionPic = (ImageView) convertView.findViewById(R.id.ivDescriptionPic);
			holder.tvDescriptionText = (TextView) convertView.findViewById(R.id.tvDescriptionText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderPicTextDetailModel.Description description = list.get(position);
		// Visibility is set in both branches, so a reused row shows the picture again if its last
		// section had none.
		if (StringUtils.isEmpty(description.image_url)) {
			holder.ivDescriptionPic.setVisibility(View.GONE);
		} else {
			holder.ivDescriptionPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(description.image_url, holder.ivDescriptionPic,
					Utils.getImageOptions(R.drawable.default300));
		}
		// Same rule for the text: empty content hides the view, and any other content shows it
		// again.
		if (StringUtils.isEmpty(description.content)) {
			holder.tvDescriptionText.setVisibility(View.GONE);
		} else {
			holder.tvDescriptionText.setVisibility(View.VISIBLE);
			holder.tvDescriptionText.setText(description.content);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivDescriptionPic;
		private TextView tvDescriptionText;
	}
}
