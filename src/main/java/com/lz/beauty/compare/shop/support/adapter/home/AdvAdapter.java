/*
 * Backs a ViewPager whose pages are views the caller has already built. Each page object is the
 * view itself, which is why a view is added to the container when shown and removed when dropped.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页轮播图的adapter，每一页是调用者建好的一个View。
 */
public class AdvAdapter extends PagerAdapter {
	private List<View> views;

	public AdvAdapter(List<View> views) {
		// The list is kept, not copied: callers clear and refill it, then call
		// notifyDataSetChanged.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches only when the key object is the same view instance.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A page view can still sit in the pager from before a refresh.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes instantiateItem; the view stays in the list for later reuse.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// The pages are rebuilt after the list is refilled.
		return POSITION_NONE;
	}
}
