/*
 * Shows product reviews: the reviewer's avatar, name, sex icon and age range, then a rating, time,
 * text and up to three photos. Every field is set on each bind, blank or hidden when missing, so a
 * reused row never shows the last review's data. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailCommentsModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价：评价人头像、昵称、性别、年龄段，评分，时间，内容和最多三张图片。
 */
public class OrderDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderDetailCommentsModel.OrderComment> list;

	public OrderDetailAdapter(Context context, List<OrderDetailCommentsModel.OrderComment> list) {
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
			convertView = inflater.inflate(R.layout.order_comment_item, null);
			holder = new ViewHolder();
			holder.ivCommentAvatar = (ImageView) convertView.findViewById(R.id.ivCommentAvatar);
			holder.tvCommentName = (TextView) convertView.findViewById(R.id.tvCommentName);
			holder.ivCommentSex = (ImageView) convertView.findViewById(R.id.ivCommentSex);
			holder.tvCommentAge = (TextView) convertView.findViewById(R.id.tvCommentAge);
			holder.rbCommentRating = (RatingBar) convertView.findViewById(R.id.rbCommentRating);
			holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
			holder.tvCommentContent = (TextView) convertView.findViewById(R.id.tvCommentContent);
			holder.llCommentPics = (LinearLayout) convertView.findViewById(R.id.llCommentPics);
			// Three fixed photo slots, filled in order by the loop below.
			holder.ivCommentPics = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.ivCommentPicOne),
					(ImageView) convertView.findViewById(R.id.ivCommentPicTwo),
					(ImageView) convertView.findViewById(R.id.ivCommentPicThree) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailCommentsModel.OrderComment comment = list.get(position);

		OrderDetailCommentsModel.OrderComment.Customer customer = comment.customer;
		// A review with no customer gets the default avatar and an empty name and age, and its sex
		// icon is hidden.
		if (customer != null) {
			ImageLoader.getInstance().displayImage(customer.avatar, holder.ivCommentAvatar,
					Utils.getImageOptions(R.drawable.xt_ico27));
			holder.tvCommentName.setText(customer.name);
			// Same rule as the profile header: "1" or "男" is a boy, anything else a girl.
			if ("1".equals(customer.gender) || "男".equals(customer.gender)) {
				holder.ivCommentSex.setImageResource(R.drawable.boy);
			} else {
				holder.ivCommentSex.setImageResource(R.drawable.girl);
			}
			// The icon is picked first and then hidden when the gender is empty, so an empty
			// gender shows no icon at all rather than a girl.
			holder.ivCommentSex.setVisibility(StringUtils.isEmpty(customer.gender) ? View.GONE : View.VISIBLE);
			holder.tvCommentAge.setText(StringUtils.isEmpty(customer.age_range) ? "" : customer.age_range);
		} else {
			holder.ivCommentAvatar.setImageResource(R.drawable.xt_ico27);
			holder.tvCommentName.setText("");
			holder.ivCommentSex.setVisibility(View.GONE);
			holder.tvCommentAge.setText("");
		}

		// A missing rating shows as zero stars.
		holder.rbCommentRating.setRating(comment.rating == null ? 0 : comment.rating.floatValue());
		holder.tvCommentTime.setText(comment.rating_time);
		holder.tvCommentContent.setText(comment.content);

		// A review with no images gets an empty list; otherwise getUrls supplies the photo
		// addresses.
		List<String> urls = comment.images == null ? new ArrayList<String>() : comment.getUrls();
		// With no photos the whole row of slots is hidden.
		holder.llCommentPics.setVisibility(urls.size() == 0 ? View.GONE : View.VISIBLE);
		// Only the first three URLs are shown. With two URLs, for example, slots 0 and 1 load
		// pictures and slot 2 is made INVISIBLE. It is not made GONE, so the other two keep their
		// places.
		for (int i = 0; i < holder.ivCommentPics.length; i++) {
			if (i < urls.size()) {
				holder.ivCommentPics[i].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(urls.get(i), holder.ivCommentPics[i],
						Utils.getImageOptions(R.drawable.default300));
			} else {
				holder.ivCommentPics[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivCommentAvatar;
		private TextView tvCommentName;
		private ImageView ivCommentSex;
		private TextView tvCommentAge;
		private RatingBar rbCommentRating;
		private TextView tvCommentTime;
		private TextView tvCommentContent;
		private LinearLayout llCommentPics;
		private ImageView[] ivCommentPics;
	}
}
