/*
 * Renders a home screen from a JSON layout parsed with Gson into HomeModel regions: a banner
 * pager, eight menu entries and several image and product tiles. Taps on these open pages chosen
 * by each component's app_page_id. The layout is first read from the local cache under key "3". On
 * the first view creation after MainActivity sets its newOnCreate flag, a fresh copy is requested,
 * and resCallBack stores it in that cache and re-renders. A background thread advances the banner
 * every two seconds by posting the index held in the shared AtomicInteger what to a Handler. The
 * volatile isContinue flag, flipped by touches, onPause and onResume, gates that thread, and
 * onDestroy's interrupt ends it. A menu entry whose target is LocationActivity first gets a
 * location fix and posts the coordinates to a shops/position endpoint.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.interfaces.ResponseCallBack;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region.Component;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.service.LocationService;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.LocationActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HomeThreeFragment extends BackHandledFragment implements OnClickListener, ResponseCallBack {

	/**
	 * Inflated once and kept, so a later onCreateView returns the same view tree instead of
	 * inflating again.
	 */
	private View home;
	private ViewPager bannerPager;
	private AdvAdapter advAdapter;
	private List<View> advPics;
	/**
	 * Written on the UI thread and read by the auto-play thread, hence volatile; false pauses
	 * posting of page changes without stopping the thread.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Index of the banner page the auto-play thread posts next; onPageSelected overwrites it after
	 * a user swipe, and whatOption advances and wraps it.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private Gson gson = new Gson();
	/**
	 * Stays null when the cache is empty or its JSON fails to parse; init only calls initData when
	 * it is non-null.
	 */
	private HomeModel hModel;
	private LinearLayout llMenuOne, llMenuTwo, llMenuThree, llMenuFour, llMenuFive, llMenuSix, llMenuSeven, llMenuEight;
	private RelativeLayout rlOne, rlTwo, rlThree;
	private ImageView ivOne, ivTwo, ivThree, ivFour, ivFive, ivSix, ivSeven, ivEight;
	private TextView tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven, tvEight;
	private ImageView ivPicTop, ivPicOne, ivPicTwo, ivPicThree;
	private TextView tvNameOne, tvRmbOne;
	private TextView tvNameTwo, tvRmbTwo;
	private TextView tvNameThree, tvRmbThree;
	private ImageView ivSpecialPicOne, ivSpecialPicTwo, ivSpecialPicThree, ivSpecialPicFour, ivSpecialPicFive,
			ivSpecialPicSix, ivSpecialPicSeven, ivSpecialPicEight;
	private ImageView ivHotPicOne, ivHotPicTwo, ivHotPicThree, ivHotPicFour, ivHotPicFive, ivHotPicSix, ivHotPicSeven,
			ivHotPicEight, ivHotPicNine, ivHotPicTen, ivHotPicEleven;
	/**
	 * Assigned only in menuClick, so it stays null unless the location menu was tapped; onDestroy
	 * relies on that null check.
	 */
	private LocationService locService;
	// 判断自动播放的线程
	private Thread thread = new Thread(new Runnable() {

		// Each pass posts the current index, then whatOption advances it and sleeps two seconds,
		// so with three pages the pager shows 0, 1, 2, 0 at two-second steps.
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	});

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the fragment;
	 * setCurrentItem therefore runs there and not on the auto-play thread. msg.what carries the
	 * page index.
	 */
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};
	/***
	 * 定位
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes are used; null and failed fixes of any type are ignored and
			// the service keeps running until a usable fix arrives. The first usable one unregisters the listener and stops the
			// service, so one shops/position request is sent per location start.
			if (null != location && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				try {
					locService.unregisterListener(this); // 注销掉监听
					locService.stop(); // 停止定位服务
				}  catch (Exception e) {
					e.printStackTrace();
				}
				// The coordinates are in the bd09ll type set in menuClick; the reply comes back to
				// resCallBack with type 1.
				RequestParams params = new RequestParams();
				params.put("longitude", location.getLongitude());
				params.put("latitude", location.getLatitude());
				HttpReqClient.post("http://api.shop.example/10013/api/1.4/takeaways/shops/position", params, new BaseJsonHttpResponse(
						getActivity(), 1, HomeThreeFragment.this, false));
			}
		}

	};

	/**
	 * On the first-creation path init runs twice, once before getResponse and once after; the
	 * thread.isAlive guard in init keeps the second pass from restarting the thread.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (home == null)
			home = inflater.inflate(R.layout.fragment_home_three, null);
		// The flag is static on MainActivity and cleared here, so only the first view creation
		// after it is set fetches fresh data; later creations render from the cache alone.
		if (MainActivity.newOnCreate) {
			MainActivity.newOnCreate = false;
			init();
			getResponse();
		}
		init();
		return home;
	}

	/****
	 * 控件初始化
	 */
	private void init() {
		// Rebinds every view reference from the cached home view; safe to repeat because
		// findViewById returns the same views each time.
		bannerPager = (ViewPager) home.findViewById(R.id.bannerPager);
		llMenuOne = (LinearLayout) home.findViewById(R.id.llMenuOne);
		llMenuTwo = (LinearLayout) home.findViewById(R.id.llMenuTwo);
		llMenuThree = (LinearLayout) home.findViewById(R.id.llMenuThree);
		llMenuFour = (LinearLayout) home.findViewById(R.id.llMenuFour);
		llMenuFive = (LinearLayout) home.findViewById(R.id.llMenuFive);
		llMenuSix = (LinearLayout) home.findViewById(R.id.llMenuSix);
		llMenuSeven = (LinearLayout) home.findViewById(R.id.llMenuSeven);
		llMenuEight = (LinearLayout) home.findViewById(R.id.llMenuEight);
		rlOne = (RelativeLayout) home.findViewById(R.id.rlOne);
		rlTwo = (RelativeLayout) home.findViewById(R.id.rlTwo);
		rlThree = (RelativeLayout) home.findViewById(R.id.rlThree);
		ivOne = (ImageView) home.findViewById(R.id.ivOne);
		ivTwo = (ImageView) home.findViewById(R.id.ivTwo);
		ivThree = (ImageView) home.findViewById(R.id.ivThree);
		ivFour = (ImageView) home.findViewById(R.id.ivFour);
		ivFive = (ImageView) home.findViewById(R.id.ivFive);
		ivSix = (ImageView) home.findViewById(R.id.ivSix);
		ivSeven = (ImageView) home.findViewById(R.id.ivSeven);
		ivEight = (ImageView) home.findViewById(R.id.ivEight);
		ivPicTop = (ImageView) home.findViewById(R.id.ivPicTop);
		ivPicOne = (ImageView) home.findViewById(R.id.ivPicOne);
		ivPicTwo = (ImageView) home.findViewById(R.id.ivPicTwo);
		ivPicThree = (ImageView) home.findViewById(R.id.ivPicThree);
		ivSpecialPicOne = (ImageView) home.findViewById(R.id.ivSpecialPicOne);
		ivSpecialPicTwo = (ImageView) home.findViewById(R.id.ivSpecialPicTwo);
		ivSpecialPicThree = (ImageView) home.findViewById(R.id.ivSpecialPicThree);
		ivSpecialPicFour = (ImageView) home.findViewById(R.id.ivSpecialPicFour);
		ivSpecialPicFive = (ImageView) home.findViewById(R.id.ivSpecialPicFive);
		ivSpecialPicSix = (ImageView) home.findViewById(R.id.ivSpecialPicSix);
		ivSpecialPicSeven = (ImageView) home.findViewById(R.id.ivSpecialPicSeven);
		ivSpecialPicEight = (ImageView) home.findViewById(R.id.ivSpecialPicEight);
		ivHotPicOne = (ImageView) home.findViewById(R.id.ivHotPicOne);
		ivHotPicTwo = (ImageView) home.findViewById(R.id.ivHotPicTwo);
		ivHotPicThree = (ImageView) home.findViewById(R.id.ivHotPicThree);
		ivHotPicFour = (ImageView) home.findViewById(R.id.ivHotPicFour);
		ivHotPicFive = (ImageView) home.findViewById(R.id.ivHotPicFive);
		ivHotPicSix = (ImageView) home.findViewById(R.id.ivHotPicSix);
		ivHotPicSeven = (ImageView) home.findViewById(R.id.ivHotPicSeven);
		ivHotPicEight = (ImageView) home.findViewById(R.id.ivHotPicEight);
		ivHotPicNine = (ImageView) home.findViewById(R.id.ivHotPicNine);
		ivHotPicTen = (ImageView) home.findViewById(R.id.ivHotPicTen);
		ivHotPicEleven = (ImageView) home.findViewById(R.id.ivHotPicEleven);
		tvOne = (TextView) home.findViewById(R.id.tvOne);
		tvTwo = (TextView) home.findViewById(R.id.tvTwo);
		tvThree = (TextView) home.findViewById(R.id.tvThree);
		tvFour = (TextView) home.findViewById(R.id.tvFour);
		tvFive = (TextView) home.findViewById(R.id.tvFive);
		tvSix = (TextView) home.findViewById(R.id.tvSix);
		tvSeven = (TextView) home.findViewById(R.id.tvSeven);
		tvEight = (TextView) home.findViewById(R.id.tvEight);
		tvNameOne = (TextView) home.findViewById(R.id.tvNameOne);
		tvRmbOne = (TextView) home.findViewById(R.id.tvRmbOne);
		tvNameTwo = (TextView) home.findViewById(R.id.tvNameTwo);
		tvRmbTwo = (TextView) home.findViewById(R.id.tvRmbTwo);
		tvNameThree = (TextView) home.findViewById(R.id.tvNameThree);
		tvRmbThree = (TextView) home.findViewById(R.id.tvRmbThree);
		// All views registered below funnel into onClick. Menu layouts are told apart by identity
		// and carry String tags; the rest are expected to carry Component tags set by initData.
		llMenuOne.setOnClickListener(this);
		llMenuTwo.setOnClickListener(this);
		llMenuThree.setOnClickListener(this);
		llMenuFour.setOnClickListener(this);
		llMenuFive.setOnClickListener(this);
		llMenuSix.setOnClickListener(this);
		llMenuSeven.setOnClickListener(this);
		llMenuEight.setOnClickListener(this);
		rlOne.setOnClickListener(this);
		rlTwo.setOnClickListener(this);
		rlThree.setOnClickListener(this);
		ivSpecialPicOne.setOnClickListener(this);
		ivSpecialPicTwo.setOnClickListener(this);
		ivSpecialPicThree.setOnClickListener(this);
		ivSpecialPicFour.setOnClickListener(this);
		ivSpecialPicFive.setOnClickListener(this);
		ivSpecialPicSix.setOnClickListener(this);
		ivSpecialPicSeven.setOnClickListener(this);
		ivHotPicOne.setOnClickListener(this);
		ivHotPicTwo.setOnClickListener(this);
		ivHotPicThree.setOnClickListener(this);
		ivHotPicFour.setOnClickListener(this);
		ivHotPicFive.setOnClickListener(this);
		ivHotPicSix.setOnClickListener(this);
		ivHotPicSeven.setOnClickListener(this);
		ivHotPicEight.setOnClickListener(this);
		ivHotPicNine.setOnClickListener(this);
		ivHotPicTen.setOnClickListener(this);
		ivHotPicEleven.setOnClickListener(this);
		try {
			// If the cache holds nothing under "3", Gson returns null for a null string, so hModel
			// is null as it is after a parse failure.
			hModel = gson.fromJson(Utils.homeDBManager.getHomeResponse("3"), HomeModel.class);
		} catch (Exception e1) {
			hModel = null;
			e1.printStackTrace();
		}
		// Starts with an empty page list, so the pager shows nothing until initData fills the
		// top_banner region.
		advPics = new ArrayList<View>();
		advAdapter = new AdvAdapter(advPics);
		bannerPager.setAdapter(advAdapter);
		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Syncing the index means auto-play resumes from a swiped page. Swiping to page 2
				// makes the next tick post 2, causing no visible change, and the tick after that
				// move to 3.
				what.getAndSet(position);
			}
		});
		bannerPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause auto-play while the finger is on the pager; up, cancel and
				// any other action resume it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still performs the
				// swipe itself.
				return false;
			}
		});
		// init runs more than once for the same fragment, and a Thread can be started only once,
		// so this guard keeps a second start from throwing. run returns only once onDestroy
		// interrupts the thread, so until then the thread stays alive.
		if (!thread.isAlive())
			thread.start();
		if (hModel != null)
			initData();
	}

	/**
	 * Requests the home layout with no parameters; the reply reaches resCallBack as type 0, which
	 * caches and renders it.
	 */
	private void getResponse() {
		HttpReqClient.post("http://api.shop.example/10013/api/1.4/", null, new BaseJsonHttpResponse(getContext(), 0, this, true));
	}

	/***
	 * 界面数据
	 */
	private void initData() {
		// Regions are matched by name; names not listed here are skipped. Components beyond a
		// region's slot count fall outside the inner switch and are ignored, and fewer components
		// leave the remaining slots untouched.
		for (Region region : hModel.getRegions()) {
			switch (region.name) {
			case "top_banner":
				// The list is cleared before refilling, so a second render replaces the banner
				// pages instead of appending to them.
				advPics.clear();
				for (Component bannerComponent : region.components) {
					ImageView iView = new ImageView(getContext());
					iView.setTag(bannerComponent.image);
					iView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(bannerComponent.image, iView,
							Utils.getImageOptions(R.drawable.default300));
					// The click builds an Order whose product_id is the component's entity_id and
					// passes it as the "order" extra to the page named by app_page_id.
					iView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Order order = new OrderListModel().new Order();
							order.product_id = bannerComponent.entity_id;
							intent.putExtra("order", order);
							Jump2Page.startActivity(bannerComponent.app_page_id, getActivity(), intent, false, 0);
						}
					});
					advPics.add(iView);
				}
				// A new adapter over the refilled list is set rather than notifying the old one.
				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);
				break;
			// Up to eight components fill the menu slots in order; each slot's tag is the
			// app_page_id string that menuClick later resolves.
			case "icon_nav_v3_2":
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(component.image, ivOne,
								Utils.getImageOptions(R.drawable.empty));
						tvOne.setText(component.title);
						llMenuOne.setTag(component.app_page_id);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(component.image, ivTwo,
								Utils.getImageOptions(R.drawable.empty));
						tvTwo.setText(component.title);
						llMenuTwo.setTag(component.app_page_id);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(component.image, ivThree,
								Utils.getImageOptions(R.drawable.empty));
						tvThree.setText(component.title);
						llMenuThree.setTag(component.app_page_id);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(component.image, ivFour,
								Utils.getImageOptions(R.drawable.empty));
						tvFour.setText(component.title);
						llMenuFour.setTag(component.app_page_id);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(component.image, ivFive,
								Utils.getImageOptions(R.drawable.empty));
						tvFive.setText(component.title);
						llMenuFive.setTag(component.app_page_id);
						break;
					case 5:
						ImageLoader.getInstance().displayImage(component.image, ivSix,
								Utils.getImageOptions(R.drawable.empty));
						tvSix.setText(component.title);
						llMenuSix.setTag(component.app_page_id);
						break;
					case 6:
						ImageLoader.getInstance().displayImage(component.image, ivSeven,
								Utils.getImageOptions(R.drawable.empty));
						tvSeven.setText(component.title);
						llMenuSeven.setTag(component.app_page_id);
						break;
					case 7:
						ImageLoader.getInstance().displayImage(component.image, ivEight,
								Utils.getImageOptions(R.drawable.empty));
						tvEight.setText(component.title);
						llMenuEight.setTag(component.app_page_id);
						break;
					}
				}
				break;
			// Only the first component is used; an empty component list here makes get(0) throw
			// IndexOutOfBoundsException.
			case "ad_image_in_list_v3_3":
				ImageLoader.getInstance().displayImage(region.components.get(0).image, ivPicTop,
						Utils.getImageOptions(R.drawable.empty));
				break;
			// Up to three product cards; the whole Component is stored as the tag so onClick can
			// read entity_id and app_page_id.
			case "product_list_3_images_v3_4":
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(component.image, ivPicOne,
								Utils.getImageOptions(R.drawable.empty));
						tvNameOne.setText(component.title);
						tvRmbOne.setText(component.price);
						rlOne.setTag(component);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(component.image, ivPicTwo,
								Utils.getImageOptions(R.drawable.empty));
						tvNameTwo.setText(component.title);
						tvRmbTwo.setText(component.price);
						rlTwo.setTag(component);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(component.image, ivPicThree,
								Utils.getImageOptions(R.drawable.empty));
						tvNameThree.setText(component.title);
						tvRmbThree.setText(component.price);
						rlThree.setTag(component);
						break;
					}
				}
				break;
			// Also reads only the first component and throws on an empty list; ivSpecialPicEight
			// gets no click listener in init, so this image does not respond to taps.
			case "ad_image_in_list_v3_6":
				ImageLoader.getInstance().displayImage(region.components.get(0).image, ivSpecialPicEight,
						Utils.getImageOptions(R.drawable.empty));
				break;
			// Up to eleven tiles, each tagged with its Component for onClick.
			case "product_list_11_images_v3_7":
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicOne,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicOne.setTag(component);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicTwo,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicTwo.setTag(component);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicThree,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicThree.setTag(component);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicFour,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicFour.setTag(component);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicFive,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicFive.setTag(component);
						break;
					case 5:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicSix,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicSix.setTag(component);
						break;
					case 6:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicSeven,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicSeven.setTag(component);
						break;
					case 7:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicEight,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicEight.setTag(component);
						break;
					case 8:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicNine,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicNine.setTag(component);
						break;
					case 9:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicTen,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicTen.setTag(component);
						break;
					case 10:
						ImageLoader.getInstance().displayImage(component.image, ivHotPicEleven,
								Utils.getImageOptions(R.drawable.empty));
						ivHotPicEleven.setTag(component);
						break;
					}
				}
				break;
			// Up to seven tiles; the eighth special image is filled by the ad_image_in_list_v3_6
			// region instead.
			case "product_list_7_images_v3_5":
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicOne,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicOne.setTag(component);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicTwo,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicTwo.setTag(component);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicThree,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicThree.setTag(component);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicFour,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicFour.setTag(component);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicFive,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicFive.setTag(component);
						break;
					case 5:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicSix,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicSix.setTag(component);
						break;
					case 6:
						ImageLoader.getInstance().displayImage(component.image, ivSpecialPicSeven,
								Utils.getImageOptions(R.drawable.empty));
						ivSpecialPicSeven.setTag(component);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing isContinue stops new posts at once. The interrupt then ends the loop: if the
		// thread is asleep, whatOption re-sets the interrupt flag so the while check sees it.
		super.onDestroy();
		isContinue = false;
		thread.interrupt();
		if (locService != null) {// 定位未回就离开时，不再等它
			locService.unregisterListener(mListener);
			locService.stop();
		}
	}

	/**
	 * Stops auto-play while the fragment is not in front; onResume turns it back on. The thread
	 * itself keeps running until onDestroy ends it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isContinue = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables auto-play that onPause turned off; a touch in progress can clear it again.
		isContinue = true;
	}

	/**
	 * Moves the index forward one page and wraps it. With three pages, 2 becomes 3, which exceeds
	 * 2, so 3 is subtracted to give 0. With no pages the subtraction is zero and the index simply
	 * keeps growing.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > advPics.size() - 1)
			what.getAndAdd(-advPics.size());
		try {
			// Sets the two-second interval between page changes; this sleep runs on the auto-play
			// thread.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// here for run's loop condition to stop on.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 
	 * 菜单项点击
	 * 
	 */
	private void menuClick(String tag) {
		// When the tag resolves to LocationActivity, that page is not opened here; a location fix
		// is requested instead, and mListener posts it once one arrives. Each such tap registers
		// the listener and starts the service again.
		if (Jump2Page.getJumpClass(tag) == LocationActivity.class) {
			locService = BeautyApplication.getLocationService();
			LocationClientOption mOption = locService.getDefaultLocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
			mOption.setCoorType("bd09ll"); // 设置坐标类型
			locService.setLocationOption(mOption);
			locService.registerListener(mListener); // 注册监听函数
			locService.start();
		} else
			Jump2Page.startActivity(tag, getActivity(), false, 0);
	}

	@Override
	public void onClick(View v) {
		// Any exception is caught and printed. A product tile tapped before initData has tagged it
		// holds a null tag, so component.entity_id throws NullPointerException and the tap does
		// nothing.
		try {
			if (v == llMenuOne || v == llMenuTwo || v == llMenuThree || v == llMenuFour || v == llMenuFive
					|| v == llMenuSix || v == llMenuSeven || v == llMenuEight)
				menuClick((String) v.getTag());
			else {
				Component component = (Component) v.getTag();
				Intent intent = new Intent();
				Order order = new OrderListModel().new Order();
				order.product_id = component.entity_id;
				intent.putExtra("order", order);
				Jump2Page.startActivity(component.app_page_id, getActivity(), intent, false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; the fragment keeps no state of its own to unwind on back.
		return false;
	}

	/**
	 * Type 0 is the home layout reply. The raw JSON is cached under "3" before parsing, so the
	 * next init renders it. A null response leaves the screen unchanged. Other types, including
	 * the type 1 position reply, match no case and do nothing here.
	 */
	@Override
	public void resCallBack(int type, JSONObject response) {
		switch (type) {
		case 0:
			if (response != null) {
				Utils.homeDBManager.add(response.toString(), "3");
				hModel = gson.fromJson(response.toString(), HomeModel.class);
				initData();
			}
			break;
		}
	}

}
