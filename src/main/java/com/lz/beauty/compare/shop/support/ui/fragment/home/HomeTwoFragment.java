/*
 * Builds the second home screen: a self-advancing banner pager, three icon menu entries, a
 * three-product row and three five-image product sections, all filled from a HomeModel parsed from
 * JSON. On view creation init() first renders from the response cached under key "2", while
 * getResponse() fetches a fresh copy whose reply arrives in resCallBack type 0, is cached, and is
 * drawn again by initData(). A background thread and a main-thread Handler share the page index
 * `what` and the `isContinue` flag to turn the banner every two seconds, pausing while the user
 * touches it or the fragment is paused. Tapping a menu item whose target is the location page
 * first gets a location fix through mListener, and the server's reply (type 1) decides which page
 * opens.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.baidu.location.LocationClientOption.LocationMode;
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
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HomeTwoFragment extends BackHandledFragment implements
		OnClickListener, ResponseCallBack {

	private View home;
	private AdvAdapter advAdapter;
	private ViewPager bannerPager;
	private List<View> advPics;
	/**
	 * Written on the main thread by touch and lifecycle callbacks and read by the banner thread,
	 * so it is volatile to make changes visible across threads.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Index of the next banner page, shared between the page-change listener on the main thread
	 * and the banner thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private LinearLayout llMenuOne, llMenuTwo, llMenuThree;
	private RelativeLayout rOne, rTwo, rThree;
	private View itemOne, itemTwo, itemThree;
	private HomeModel hModel;
	private Gson gson = new Gson();
	private LocationService locService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so a recreated view hierarchy reuses the same
		// root and findViewById in init() finds the same widgets.
		if (home == null) {
			home = inflater.inflate(R.layout.fragment_home_two, null);
		}
		// The static flag is cleared before the fetch, so only the first view creation after it is
		// set issues the network request; other calls just render from the cached response.
		if (MainActivity.newOnCreate) {
			MainActivity.newOnCreate = false;
			init();
			getResponse();
		}
		init();
		return home;
	}

	/**
	 * Posts with no parameters; the type 0 given to the response handler routes the reply to the
	 * type 0 branch of resCallBack.
	 */
	private void getResponse() {
		HttpReqClient.post("http://www.shop-api.example/10013/api/1.4/", null,
				new BaseJsonHttpResponse(getContext(), 0, this, true));
	}

	/**
	 * app_page_id comes from the tag a menu layout received in initData. When it maps to the
	 * location page, nothing opens yet: a single fix is requested and mListener posts it, so the
	 * page is chosen later in resCallBack type 1.
	 */
	private void menuClick(String app_page_id){
		if(Jump2Page.getJumpClass(app_page_id) == LocationActivity.class){
			locService = BeautyApplication.getLocationService();
			LocationClientOption mOption = locService.getDefaultLocationClientOption();
			mOption.setLocationMode(LocationMode.Battery_Saving);
			mOption.setCoorType("bd09ll");
			locService.setLocationOption(mOption);
			// The listener is registered before start so the first fix is not missed; onDestroy
			// removes it if the fragment goes away first.
			locService.registerListener(mListener);
			locService.start();
		}else{
			Jump2Page.startActivity(app_page_id, getActivity(), false,
					0);
		}
	}
	
	private void init() {
		bannerPager = (ViewPager) home.findViewById(R.id.bannerPager);
		llMenuOne = (LinearLayout) home.findViewById(R.id.llMenuOne);
		llMenuTwo = (LinearLayout) home.findViewById(R.id.llMenuTwo);
		llMenuThree = (LinearLayout) home.findViewById(R.id.llMenuThree);
		rOne = (RelativeLayout) home.findViewById(R.id.rOne);
		rTwo = (RelativeLayout) home.findViewById(R.id.rTwo);
		rThree = (RelativeLayout) home.findViewById(R.id.rThree);
		itemOne = home.findViewById(R.id.itemOne);
		itemTwo = home.findViewById(R.id.itemTwo);
		itemThree = home.findViewById(R.id.itemThree);

		llMenuOne.setOnClickListener(this);
		llMenuTwo.setOnClickListener(this);
		llMenuThree.setOnClickListener(this);
		rOne.setOnClickListener(this);
		rTwo.setOnClickListener(this);
		rThree.setOnClickListener(this);
		
		// Reads the response cached by resCallBack under the same key "2"; a missing or unparsable
		// entry leaves hModel null, and the sections keep their layout defaults until a network
		// reply arrives.
		try {
			hModel = gson.fromJson(Utils.homeDBManager.getHomeResponse("2"),
					HomeModel.class);
		} catch (Exception e) {
			hModel = null;
			e.printStackTrace();
		}

		// Two fixed placeholder banners are shown until a top_banner region replaces them; without
		// an attached activity the list stays empty.
		advPics = new ArrayList<View>();
		if(getActivity() != null){
			ImageView img1 = new ImageView(getActivity());
			img1.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance()
					.displayImage("http://mtest.image-host.example/app_images/home/banner.jpg", img1,
							Utils.getImageOptions(R.drawable.empty));
			advPics.add(img1);
			ImageView img2 = new ImageView(getActivity());
			img2.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance()
					.displayImage("http://mtest.image-host.example/app_images/home/banner_1.jpg", img2,
							Utils.getImageOptions(R.drawable.empty));
			advPics.add(img2);
		}
		advAdapter = new AdvAdapter(advPics);
		bannerPager.setAdapter(advAdapter);

		bannerPager.addOnPageChangeListener(new OnPageChangeListener() {

			// Keeps the shared index in step with manual swipes, so the next automatic advance
			// continues from the page the user left on.
			@Override
			public void onPageSelected(int position) {
				what.getAndSet(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		bannerPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause auto-scrolling, and up or any other action (such as cancel)
				// resumes it. Returning false leaves the event to the ViewPager so swiping still
				// works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// onCreateView can run init() twice in one pass, and Thread.start throws on a thread that
		// is already running, so the thread is started only when it is not alive.
		if (!thread.isAlive()) {
			thread.start();
		}

		if (hModel != null) {
			// Needs at least six regions; positions 3, 4 and 5 give the section titles, which
			// initData may overwrite with the titles of the product_list_5 regions.
			initItem(itemOne, R.color.red, hModel.getRegions().get(3).title);
			initItem(itemTwo, R.color.orange, hModel.getRegions().get(4).title);
			initItem(itemThree, R.color.purple, hModel.getRegions().get(5).title);
			initData();
		}
	}

	/**
	 * Dispatches each region on its name, and unknown names are skipped. Each switch on the
	 * component index fills only the slots the layout has (3 menu entries, 3 products, 5 pictures
	 * per section). Extra components are ignored, and missing ones leave earlier content and tags
	 * on their slots.
	 */
	private void initData() {
		for (Region region : hModel.getRegions()) {
			switch (region.name) {
			case "top_banner":
				// Server banners replace the placeholders entirely instead of being appended to
				// them.
				advPics.clear();
				for (final Component bannerComponent : region.components) {
					ImageView iView = new ImageView(getContext());
					iView.setTag(bannerComponent.image);
					iView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(
							bannerComponent.image, iView,
							Utils.getImageOptions(R.drawable.default300));
					// A click builds an Order that carries only the component's entity_id as
					// product_id and passes it to the page named by app_page_id; onClick does the
					// same for product views.
					iView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							OrderListModel olModel = new OrderListModel();
							Order order = olModel.new Order();
							order.product_id = bannerComponent.entity_id;
							intent.putExtra("order", order);
							Jump2Page.startActivity(
									bannerComponent.app_page_id,
									getActivity(), intent, false, 0);
						}
					});
					advPics.add(iView);
				}
				// A new adapter is set so the pager rebuilds its pages from the replaced list.
				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);
				break;

			case "icon_nav_v2_2":
				for (int i = 0; i < region.components.size(); i++) {
					Component iconNav = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(
								iconNav.image,
								(ImageView) llMenuOne.findViewById(R.id.ivOne),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuOne.findViewById(R.id.tvOne))
								.setText(iconNav.title);
						// The page id stored as tag is what onClick casts to String and hands to
						// menuClick.
						llMenuOne.setTag(iconNav.app_page_id);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								iconNav.image,
								(ImageView) llMenuTwo.findViewById(R.id.ivTwo),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuTwo.findViewById(R.id.tvTwo))
								.setText(iconNav.title);
						llMenuTwo.setTag(iconNav.app_page_id);
						break;

					case 2:
						ImageLoader.getInstance().displayImage(
								iconNav.image,
								(ImageView) llMenuThree
										.findViewById(R.id.ivThree),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuThree.findViewById(R.id.tvThree))
								.setText(iconNav.title);
						llMenuThree.setTag(iconNav.app_page_id);
						break;
					}
				}
				break;
			case "product_list_3_images_v2_3":
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) rOne.findViewById(R.id.ivPicOne),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) rOne.findViewById(R.id.tvNameOne))
								.setText(component.title);
						((TextView) rOne.findViewById(R.id.tvRmbOne))
								.setText(component.price);
						// The whole Component is stored so onClick can read entity_id and
						// app_page_id when the row is tapped.
						rOne.setTag(component);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) rTwo.findViewById(R.id.ivPicTwo),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) rTwo.findViewById(R.id.tvNameTwo))
								.setText(component.title);
						((TextView) rTwo.findViewById(R.id.tvRmbTwo))
								.setText(component.price);
						rTwo.setTag(component);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) rThree
										.findViewById(R.id.ivPicThree),
								Utils.getImageOptions(R.drawable.empty));
						((TextView) rThree.findViewById(R.id.tvNameThree))
								.setText(component.title);
						((TextView) rThree.findViewById(R.id.tvRmbThree))
								.setText(component.price);
						rThree.setTag(component);
						break;
					}
				}
				break;
			case "product_list_5_images_v2_4":
				((TextView) itemOne.findViewById(R.id.tvItemName))
						.setText(region.title);
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemOne
										.findViewById(R.id.ivItemPicOne),
								Utils.getImageOptions(R.drawable.empty));
						// Each picture carries its Component as tag and uses the fragment as click
						// listener, so onClick handles it through the Component branch.
						itemOne.findViewById(R.id.ivItemPicOne).setTag(
								component);
						itemOne.findViewById(R.id.ivItemPicOne)
								.setOnClickListener(this);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemOne
										.findViewById(R.id.ivItemPicTwo),
								Utils.getImageOptions(R.drawable.empty));
						itemOne.findViewById(R.id.ivItemPicTwo).setTag(
								component);
						itemOne.findViewById(R.id.ivItemPicTwo)
								.setOnClickListener(this);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemOne
										.findViewById(R.id.ivItemPicThree),
								Utils.getImageOptions(R.drawable.empty));
						itemOne.findViewById(R.id.ivItemPicThree).setTag(
								component);
						itemOne.findViewById(R.id.ivItemPicThree)
								.setOnClickListener(this);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemOne
										.findViewById(R.id.ivItemPicFour),
								Utils.getImageOptions(R.drawable.empty));
						itemOne.findViewById(R.id.ivItemPicFour).setTag(
								component);
						itemOne.findViewById(R.id.ivItemPicFour)
								.setOnClickListener(this);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemOne
										.findViewById(R.id.ivItemPicFive),
								Utils.getImageOptions(R.drawable.empty));
						itemOne.findViewById(R.id.ivItemPicFive).setTag(
								component);
						itemOne.findViewById(R.id.ivItemPicFive)
								.setOnClickListener(this);
						break;
					}
				}
				break;
			case "product_list_5_images_v2_5":
				((TextView) itemTwo.findViewById(R.id.tvItemName))
						.setText(region.title);
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemTwo
										.findViewById(R.id.ivItemPicOne),
								Utils.getImageOptions(R.drawable.empty));
						itemTwo.findViewById(R.id.ivItemPicOne).setTag(
								component);
						itemTwo.findViewById(R.id.ivItemPicOne)
								.setOnClickListener(this);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemTwo
										.findViewById(R.id.ivItemPicTwo),
								Utils.getImageOptions(R.drawable.empty));
						itemTwo.findViewById(R.id.ivItemPicTwo).setTag(
								component);
						itemTwo.findViewById(R.id.ivItemPicTwo)
								.setOnClickListener(this);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemTwo
										.findViewById(R.id.ivItemPicThree),
								Utils.getImageOptions(R.drawable.empty));
						itemTwo.findViewById(R.id.ivItemPicThree).setTag(
								component);
						itemTwo.findViewById(R.id.ivItemPicThree)
								.setOnClickListener(this);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemTwo
										.findViewById(R.id.ivItemPicFour),
								Utils.getImageOptions(R.drawable.empty));
						itemTwo.findViewById(R.id.ivItemPicFour).setTag(
								component);
						itemTwo.findViewById(R.id.ivItemPicFour)
								.setOnClickListener(this);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemTwo
										.findViewById(R.id.ivItemPicFive),
								Utils.getImageOptions(R.drawable.empty));
						itemTwo.findViewById(R.id.ivItemPicFive).setTag(
								component);
						itemTwo.findViewById(R.id.ivItemPicFive)
								.setOnClickListener(this);
						break;
					}
				}
				break;
			case "product_list_5_images_v2_6":
				((TextView) itemThree.findViewById(R.id.tvItemName))
						.setText(region.title);
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemThree
										.findViewById(R.id.ivItemPicOne),
								Utils.getImageOptions(R.drawable.empty));
						itemThree.findViewById(R.id.ivItemPicOne).setTag(
								component);
						itemThree.findViewById(R.id.ivItemPicOne)
								.setOnClickListener(this);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemThree
										.findViewById(R.id.ivItemPicTwo),
								Utils.getImageOptions(R.drawable.empty));
						itemThree.findViewById(R.id.ivItemPicTwo).setTag(
								component);
						itemThree.findViewById(R.id.ivItemPicTwo)
								.setOnClickListener(this);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemThree
										.findViewById(R.id.ivItemPicThree),
								Utils.getImageOptions(R.drawable.empty));
						itemThree.findViewById(R.id.ivItemPicThree).setTag(
								component);
						itemThree.findViewById(R.id.ivItemPicThree)
								.setOnClickListener(this);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemThree
										.findViewById(R.id.ivItemPicFour),
								Utils.getImageOptions(R.drawable.empty));
						itemThree.findViewById(R.id.ivItemPicFour).setTag(
								component);
						itemThree.findViewById(R.id.ivItemPicFour)
								.setOnClickListener(this);
						break;
					case 4:
						ImageLoader.getInstance().displayImage(
								component.image,
								(ImageView) itemThree
										.findViewById(R.id.ivItemPicFive),
								Utils.getImageOptions(R.drawable.empty));
						itemThree.findViewById(R.id.ivItemPicFive).setTag(
								component);
						itemThree.findViewById(R.id.ivItemPicFive)
								.setOnClickListener(this);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag and interrupting ends the banner loop; the interrupt also wakes the
		// thread if it is inside the two-second sleep.
		isContinue = false;
		thread.interrupt();
		if (locService != null) {// 定位未回就离开时，不再等它
			locService.unregisterListener(mListener);
			locService.stop();
		}
	}

	public void onPause() {
		super.onPause();
		// Auto-scroll stops while the fragment is not in the foreground, but the thread keeps
		// running and resumes once the flag is set again.
		isContinue = false;
	}

	public void onResume() {
		super.onResume();
		isContinue = true;
	}

	/**
	 * Advances the shared index with wrap-around, then waits two seconds before the next page
	 * change. Example with two banners: what is 1, becomes 2, and 2 > 1 so 2 is subtracted, giving
	 * 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > advPics.size() - 1) {
			what.getAndAdd(-advPics.size());
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// Sleep clears the interrupt flag when it throws, so it is set again here; otherwise
			// the while condition in run would never see the interrupt from onDestroy.
			Thread.currentThread().interrupt();
		}
	}

	// Auto-scrolls the banner to the next page every two seconds while enabled
	private Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			// The index is sent before it is advanced, so each loop shows the current page and
			// then schedules the next.
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	});

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread constructing the
	 * fragment; page changes posted by the banner thread run there, since views are changed only
	 * from the UI thread.
	 */
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The message code is the page index, so the handler needs no payload.
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Gives a product section its colour: the vColor strip and the title text use the same colour
	 * resource.
	 */
	private void initItem(View v, int colorResId, String name) {
		v.findViewById(R.id.vColor)
				.setBackgroundColor(ResLoader.getColor(colorResId));
		TextView tvName = (TextView) v.findViewById(R.id.tvItemName);
		tvName.setText(name);
		tvName.setTextColor(ResLoader.getColor(colorResId));
	}

	@Override
	public void onClick(View v) {
		// Menu layouts carry a page-id String tag and every other registered view carries a
		// Component tag. A view tapped before initData has tagged it has a null component, and the
		// exception is caught and printed so the tap does nothing.
		try {
			if (v == llMenuOne || v == llMenuTwo
					|| v == llMenuThree) {
				menuClick((String) v.getTag());
			} else {
				Component component = (Component) v.getTag();
				Intent intent = new Intent();
				OrderListModel olModel = new OrderListModel();
				Order order = olModel.new Order();
				order.product_id = component.entity_id;
				intent.putExtra("order", order);
				Jump2Page.startActivity(component.app_page_id, getActivity(),
						intent, false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void resCallBack(int type, JSONObject response) {
		// The type values match the ones given to BaseJsonHttpResponse: 0 for the home data
		// request, 1 for the position request sent from mListener.
		switch (type) {
		case 0:
			if (response != null) {
				// The raw JSON is cached before parsing, so the next init() can render this
				// response even without a network reply.
				Utils.homeDBManager.add(response.toString(), "2");
				hModel = gson.fromJson(response.toString(),
						HomeModel.class);
				initData();
			}
			break;
		case 1:
			if (response != null) {
				try {
					// within_range is compared as a string, so any value other than the text
					// "true" takes the out-of-range branch. A missing key throws JSONException,
					// which is caught and printed, so no page opens.
					if(response.getString("within_range").equals("true")){
						Intent intent = new Intent();
						intent.putExtra("shop_id", response.getString("shop_id"));
						intent.putExtra("type", "waimai");
						Jump2Page.startActivity("5-3-1", getActivity(), intent, false, 0);
					}else{
						Jump2Page.startActivity("5-3-0", getActivity(), false, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes are used; any other location type is ignored and the
			// service keeps running until a usable fix arrives or onDestroy stops it.
			if (null != location && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				try {
					// The service is stopped after the first usable fix so only one position
					// request goes out for each menu tap.
					locService.unregisterListener(this);
					locService.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.put("longitude", location.getLongitude());
				params.put("latitude", location.getLatitude());
				// Posts the coordinates with type 1, so the reply goes to the type 1 branch of
				// resCallBack.
				HttpReqClient.post("http://www.shop-api.example/10013/api/1.4/takeaways/shops/position", params, new BaseJsonHttpResponse(getActivity(), 1, HomeTwoFragment.this, false));
			}
		}
	};
}
