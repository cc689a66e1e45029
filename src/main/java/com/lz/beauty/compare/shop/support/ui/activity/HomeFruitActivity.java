/*
 * Home screen for a takeaway shop. It shows a banner with four shortcut menus, a paged product
 * grid with category, sort and price filters, a slide-in profile menu, a shop picker and a cart
 * summary bar. On creation it first fills views from responses cached per shop id, then sends
 * network requests whose replies all return through processData, told apart by an integer type
 * code: 0 home layout, 1 filter header, 2 products, 3 checkout, 7 profile menu, 10 global config,
 * 11 nearby communities. Each location fix started by getGlobal sends requests 10 and 11, and the
 * config reply drives upDateCar, which recomputes cart totals and can submit checkout. A
 * BannerThread advances the banner through viewHandler, and lifecycle methods start and stop it
 * through shared volatile flags.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.FilterAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.ShopAdapter;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileHomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HomeFruitActivity extends BaseActivity implements
		LocationCallBack {
	/**
	 * Static flag read in onResume; when it is true the grid is scrolled back to the first
	 * position 200 ms after resuming and the flag is cleared, so the jump happens once per
	 * setting.
	 */
	public static boolean RETURN_TOP = false;
	private Handler handler = new Handler();
	private Gson gson = new Gson();
	private RefreshableView rvRefresh;
	private GridViewWithHeaderAndFooter gvHome;
	private List<OrderListModel.Order> list;
	/**
	 * Cart contents reloaded from PrefController by init, upDateCar and refreshData; initNum,
	 * upDateCar and sendRequest all read this list rather than the product grid list.
	 */
	private List<OrderListModel.Order> saveOrders;
	private HomeGridAdapter adapter;
	/**
	 * Set when a pull-to-refresh starts; whichever of processData (types 0 and 2) or onFinish sees
	 * it first calls finishRefreshing and clears it, so the spinner is stopped exactly once.
	 */
	private boolean onRefresh = false;
	/**
	 * onLoading blocks extra page requests while one is in flight; noData stops further paging
	 * once a page comes back empty.
	 */
	private boolean onLoading = false;
	private boolean noData = false;
	private int page = 1;
	private View vEmpt;
	private TextView tvTips, tvGetOrder, tvShopClosed;
	private ImageView ivMinus, ivPlus;
	private RelativeLayout rlConfirm;
	private TextView tvChooseNum;

	private TextView tvThree, tvFour, tvOne, tvTwo, description;
	private ImageView ivOne, ivTwo, ivThree, ivFour;
	private LinearLayout llMenuOne, llMenuTwo, llMenuThree, llMenuFour,
			actionCenter, llSpinner, llHeaderOne, llHeaderTwo;
	private Dialog shopAlert, specsDialog;
	private LinearLayout llProfile, llFilterList, llType, llSynthetism,
			llPrice;
	private ProfileHomeAdapter profileAdapter;
	private List<ProfileModel.ProfileItem> profileList;
	private LinearLayout llSpecs, llHideProfile, llFilter, llAccount;
	private TextView tvName, tvUserId, tvHeaderTips, tvHeaderShopClosed;
	private CircleImageView civAvatar;
	private ListView lvProfile, lvFilteritems, lvShop;
	private View vFilterEmpt;
	private Animation showProfile, hideProfile;
	private TextView tvType, tvSynthetism, tvPrice;
	private ProgressBar progress_bar;
	/**
	 * Chosen filter per tab, keyed by the same 1, 2 or 3 as showFilter; getOrderData turns each
	 * present entry into a request parameter, and a pull-to-refresh clears the map.
	 */
	private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
	private boolean isProfile;
	private ViewPager bannerPager;
	/**
	 * isContinue pauses banner advancing (onPause) while threadRun ends the thread (onStop,
	 * onDestroy); both are volatile because BannerThread reads them off the UI thread.
	 */
	private volatile boolean isContinue = true;
	private volatile boolean threadRun = true;
	private AdvAdapter advAdapter;
	private List<View> advPics;
	/**
	 * Current banner thread; nulling it makes a running BannerThread exit its loop, and onResume
	 * starts a new one only when it is null, so at most one thread keeps advancing.
	 */
	private volatile Thread bThread;
	/**
	 * Banner page index written by BannerThread via whatOption and read when posting to
	 * viewHandler; kept in the range 0 to advPics.size() - 1 while there are banner pages.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private LocationUtil locationUtil;

	private AreaModel areaModel;
	private ProfileModel profileModel;
	private OrderListModel orderModel;
	private GlobalModel globalModel;
	private HomeModel hModel;
	private TakeOutHeaderModel takeOutHeaderModel;
	private TakeOutHeaderModel.Filter.FilterInFilter selFilter;
	private LinearLayout llTips;
	private View llOrderCar;
	/**
	 * amount is the cart total, notEnough the part from items whose attend_shipping_start_amount
	 * is false; only amount - notEnough is compared with the shop's minimum order.
	 */
	private double amount = 0, notEnough = 0;
	private int orderNum = 0;
	private TextView tvCarNum, tvAmount, tvDetailContent;
	private int showFilter = 0;// 1-分类 2-综合 3-价格 0-not show
	private boolean isFilter = false;
	private OrderListModel.Order tagOrder;
	private int chooseNumber;
	/**
	 * Set only by the checkout button; the next upDateCar (run from the global config reply)
	 * consumes it to show a notice or submit checkout instead of only refreshing totals.
	 */
	private boolean reCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initActionBar(R.drawable.menu, true, R.drawable.search, true, 0, false,
				R.string.app_name, false);
		areaModel = PrefController.getArea();
		// The title shows the stored default area's name before any network reply arrives.
		title.setText(areaModel.getDefaultArea().name);
		locationUtil = new LocationUtil(this);
		init();
		initProfile();
		showProfile = AnimationUtils.loadAnimation(this,
				R.anim.type_list_show_translate);
		hideProfile = AnimationUtils.loadAnimation(this,
				R.anim.type_list_hide_translate);
		// These requests run after init so the cached data shown there is replaced when replies
		// arrive; getGlobal does not fetch directly but restarts location, whose callback sends
		// the config request.
		getResponse();
		getFilterData();
		getOrderData();
		getGlobal();
		getProfile();
	}

	private void init() {
		actionCenter = (LinearLayout) findViewById(R.id.actionCenter);
		actionCenter.setOnClickListener(this);
		specsDialog = Utils.createChooseSpecsDialog(this);
		llSpecs = (LinearLayout) specsDialog.findViewById(R.id.llSpecs);
		ivMinus = (ImageView) specsDialog.findViewById(R.id.ivMinus);
		ivPlus = (ImageView) specsDialog.findViewById(R.id.ivPlus);
		tvChooseNum = (TextView) specsDialog.findViewById(R.id.tvChooseNum);
		rlConfirm = (RelativeLayout) specsDialog.findViewById(R.id.rlConfirm);
		ivMinus.setOnClickListener(this);
		ivPlus.setOnClickListener(this);
		rlConfirm.setOnClickListener(this);
		actionRight.setOnClickListener(this);

		// The cart is read before initOrderCar and before any upDateCar call, which iterate
		// saveOrders.
		saveOrders = PrefController.getShoppingCar();
		takeOutFilterMaps = new HashMap<Integer, TakeOutHeaderModel.Filter.FilterInFilter>();
		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		gvHome = (GridViewWithHeaderAndFooter) findViewById(R.id.gvHome);
		llFilter = (LinearLayout) findViewById(R.id.llFilter);

		llType = (LinearLayout) findViewById(R.id.llType);
		llSynthetism = (LinearLayout) findViewById(R.id.llSynthetism);
		llPrice = (LinearLayout) findViewById(R.id.llPrice);
		llTips = (LinearLayout) findViewById(R.id.llTips);
		findViewById(R.id.actionSpinner).setVisibility(View.VISIBLE);
		llSpinner = (LinearLayout) findViewById(R.id.llSpinner);
		lvShop = (ListView) findViewById(R.id.lvArea);
		vEmpt = findViewById(R.id.vEmpt);

		tvTips = (TextView) findViewById(R.id.tvTips);
		tvShopClosed = (TextView) findViewById(R.id.tvShopClosed);

		llFilterList = (LinearLayout) findViewById(R.id.llFilterList);
		lvFilteritems = (ListView) findViewById(R.id.lvFilteritems);
		vFilterEmpt = findViewById(R.id.vFilterEmpt);
		tvType = (TextView) findViewById(R.id.tvType);
		tvSynthetism = (TextView) findViewById(R.id.tvSynthetism);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		initOrderCar();
		llType.setOnClickListener(this);
		llSynthetism.setOnClickListener(this);
		llPrice.setOnClickListener(this);
		vEmpt.setOnClickListener(this);
		vFilterEmpt.setOnClickListener(this);
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				// Posting defers the reset to the UI thread's queue; page 1 plus the cleared
				// filter map and reset tab labels make getOrderData fetch an unfiltered first
				// page.
				handler.post(new Runnable() {

					@Override
					public void run() {
						page = 1;
						takeOutFilterMaps.clear();
						tvType.setText("全部");
						tvSynthetism.setText("综合");
						tvPrice.setText("价格");
						getResponse();
						getFilterData();
						getOrderData();
						getGlobal();
						getProfile();
					}
				});
			}
		});

		lvFilteritems
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When showFilter is 0 the panel was toggled closed by resetFilter, so a
						// tap only hides the list without changing filters.
						if (showFilter != 0) {
							if (showFilter == 1) {
								// position indexes the same list resetFilter gave to the
								// FilterAdapter for this tab, so the chosen model matches the
								// tapped row.
								TakeOutHeaderModel.Filter.FilterInFilter model = takeOutHeaderModel
										.getFilters().category_filters
										.get(position);
								takeOutFilterMaps.put(showFilter, model);
								tvType.setText(model.filter_text);
							} else if (showFilter == 2) {
								TakeOutHeaderModel.Filter.FilterInFilter model = takeOutHeaderModel
										.getFilters().other_filters
										.get(position);
								takeOutFilterMaps.put(showFilter, model);
								tvSynthetism.setText(model.filter_text);
							} else if (showFilter == 3) {
								TakeOutHeaderModel.Filter.FilterInFilter model = takeOutHeaderModel
										.getFilters().price_range_filters
										.get(position);
								takeOutFilterMaps.put(showFilter, model);
								tvPrice.setText(model.filter_text);
							}

							// Restarting at page 1 makes the type 2 reply replace the grid
							// contents; isFilter asks that reply to scroll the grid to position 2
							// afterwards.
							page = 1;
							isFilter = true;
							getOrderData();
						}
						llFilterList.setVisibility(View.GONE);
						llFilterList.startAnimation(hideProfile);
					}
				});

		list = new ArrayList<OrderListModel.Order>();
		adapter = new HomeGridAdapter(this, list);
		gvHome.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With at least five products and the first row visible, the header section in the
				// grid shows the filters and notice, so the pinned copies (llFilter, llTips) are
				// hidden; otherwise they are shown.
				if (firstVisibleItem < 1 && list.size() >= 5) {
					llFilter.setVisibility(View.GONE);
					llTips.setVisibility(View.GONE);
				} else {
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
					try {
						// The try guards the header views, which are inflated later in init than
						// this listener is registered.
						if (list.size() < 5) {
							llHeaderOne.setVisibility(View.GONE);
							llHeaderTwo.setVisibility(View.INVISIBLE);
						} else {
							llHeaderOne.setVisibility(View.VISIBLE);
							llHeaderTwo.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Loads the next page when the last item is on screen, e.g. firstVisibleItem 0 +
				// visibleItemCount 10 == totalItemCount 10; the list-size check keeps an empty
				// grid from paging, and onLoading prevents a second request until the reply resets
				// it.
				if (list.size() != 0 && !onLoading && !noData
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					onLoading = true;
					page++;
					getOrderData();
				}
			}
		});

		gvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The Order comes from the tag on the item's tvAmount view, which
					// HomeGridAdapter must have set; the try catches a missing view or tag.
					View tvAmount = view.findViewById(R.id.tvAmount);
					OrderListModel.Order order = (OrderListModel.Order) tvAmount
							.getTag();
					// isCheck is set on the shared Order object before it is passed on, so the
					// grid list also sees the change.
					order.isCheck = true;
					Intent intent = new Intent();
					// Flash-sale items open SaleDetailActivity, others OrderDetailActivity; both
					// get the same extras.
					if (order.is_flash_sale) {
						intent.setClass(HomeFruitActivity.this,
								SaleDetailActivity.class);
					} else {
						intent = new Intent(HomeFruitActivity.this,
								OrderDetailActivity.class);
					}
					intent.putExtra("order", order);
					intent.putExtra("from", 0);
					intent.putExtra("isWaimai", true);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		View headerOne = LayoutInflater.from(this).inflate(R.layout.home_header,
				null);
		llHeaderOne = (LinearLayout) headerOne.findViewById(R.id.llHeaderOne);
		llMenuOne = (LinearLayout) headerOne.findViewById(R.id.llMenuOne);
		ivOne = (ImageView) headerOne.findViewById(R.id.ivOne);
		tvOne = (TextView) headerOne.findViewById(R.id.tvOne);
		llMenuTwo = (LinearLayout) headerOne.findViewById(R.id.llMenuTwo);
		ivTwo = (ImageView) headerOne.findViewById(R.id.ivTwo);
		tvTwo = (TextView) headerOne.findViewById(R.id.tvTwo);
		llMenuThree = (LinearLayout) headerOne.findViewById(R.id.llMenuThree);
		ivThree = (ImageView) headerOne.findViewById(R.id.ivThree);
		tvThree = (TextView) headerOne.findViewById(R.id.tvThree);
		llMenuFour = (LinearLayout) headerOne.findViewById(R.id.llMenuFour);
		ivFour = (ImageView) headerOne.findViewById(R.id.ivFour);
		tvFour = (TextView) headerOne.findViewById(R.id.tvFour);
		bannerPager = (ViewPager) headerOne.findViewById(R.id.bannerPager);

		llMenuOne.setOnClickListener(this);
		llMenuTwo.setOnClickListener(this);
		llMenuThree.setOnClickListener(this);
		llMenuFour.setOnClickListener(this);

		// Header order matters: headerOne (menus and banner) comes first and headerTwo (notice and
		// closed label) second, ahead of the product rows.
		gvHome.addHeaderView(headerOne);

		View headerTwo = LayoutInflater.from(this).inflate(R.layout.home_section, null);
		llHeaderTwo = (LinearLayout) headerTwo.findViewById(R.id.llHeaderTwo);
		tvHeaderTips = (TextView) headerTwo.findViewById(R.id.tvHeaderTips);
		tvHeaderShopClosed = (TextView) headerTwo.findViewById(R.id.tvHeaderShopClosed);
		gvHome.addHeaderView(headerTwo);

		View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);
		gvHome.addFooterView(footer);
		gvHome.setAdapter(adapter);
		// The banner height is the first value returned by Utils.getDensity for this activity.
		bannerPager.getLayoutParams().height = (int) Utils
				.getDensity(HomeFruitActivity.this)[0];
		advPics = new ArrayList<View>();
		// The banner thread starts here once; onResume restarts it later if onStop or onDestroy
		// cleared bThread.
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
		// Cached home JSON for the current shop id fills the banner and menus at once; an empty
		// cache or a parse failure leaves hModel null and skips initBannerData.
		try {
			String response = Utils.homeDBManager.getHomeResponse(areaModel
					.getDefaultArea().shop_id);
			if (!StringUtils.isEmpty(response)) {
				hModel = gson.fromJson(response, HomeModel.class);
			}
		} catch (Exception e) {
			hModel = null;
			e.printStackTrace();
		}
		if (hModel != null) {
			initBannerData();
		}

		try {
			String response = Utils.filterDBManager.getFilterResponse(areaModel
					.getDefaultArea().shop_id);
			if (!StringUtils.isEmpty(response)) {
				takeOutHeaderModel = gson.fromJson(response, TakeOutHeaderModel.class);
			}
		} catch (Exception e) {
			takeOutHeaderModel = null;
			e.printStackTrace();
		}

		// The cached first page of products is appended before any request returns; the type 2
		// reply for page 1 clears the list and replaces it.
		try {
			String response = Utils.orderDBManager.getOrderResponse(areaModel
					.getDefaultArea().shop_id);
			if (!StringUtils.isEmpty(response)) {
				orderModel = gson.fromJson(response, OrderListModel.class);
			}
		} catch (Exception e) {
			orderModel = null;
			e.printStackTrace();
		}

		if (orderModel != null) {
			list.addAll(orderModel.getAddObj());
			adapter.notifyDataSetChanged();
		}

		try {
			globalModel = Utils.globalDBManager.getGlobalResponse(areaModel
					.getDefaultArea().shop_id);
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}

		if (globalModel != null) {
			// Both the pinned closed label and the copy in headerTwo are toggled together, as is
			// the notice text; processData type 10 repeats this logic for fresh config.
			if (globalModel.getIs_closed().equals("true")) {
				tvShopClosed.setVisibility(View.VISIBLE);
				tvHeaderShopClosed.setVisibility(View.VISIBLE);
			} else {
				tvShopClosed.setVisibility(View.GONE);
				tvHeaderShopClosed.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
				tvTips.setText(globalModel.getGlobal_notice());
				tvHeaderTips.setText(globalModel.getGlobal_notice());
			} else {
				// A blank notice is replaced by a fixed placeholder text in both notice views.
				tvTips.setText("暂无提示");
				tvHeaderTips.setText("暂无提示");
			}
		}
	}

	private void initProfile() {
		llProfile = (LinearLayout) findViewById(R.id.llProfile);
		llAccount = (LinearLayout) findViewById(R.id.llAccount);
		civAvatar = (CircleImageView) findViewById(R.id.civAvatar);
		tvName = (TextView) findViewById(R.id.tvName);
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		lvProfile = (ListView) findViewById(R.id.lvProfile);
		llHideProfile = (LinearLayout) findViewById(R.id.llHideProfile);
		llHideProfile.setOnClickListener(this);
		profileList = new ArrayList<ProfileModel.ProfileItem>();
		profileAdapter = new ProfileHomeAdapter(this, profileList);
		lvProfile.setAdapter(profileAdapter);
		lvProfile
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position equal to profileList.size() is past the last menu item (an
						// extra row after the data), so it opens nothing.
						if (position != profileList.size()) {
							TextView tView = (TextView) view
									.findViewById(R.id.tvProfileItemName);
							Intent intent = new Intent();
							boolean needResult = false;
							int requestCode = -1;
							// Only the item whose label equals that fixed text is started for a
							// result, using LoginActivity.LOGIN_REQUESTCODE; all others start
							// without one.
							if (tView.getText().toString().equals("设置")) {
								needResult = true;
								requestCode = LoginActivity.LOGIN_REQUESTCODE;
							}
							// The target page is the tapped item's app_page_id, taken from the
							// ProfileItem set as the label view's tag.
							Jump2Page.startActivity(
									((ProfileModel.ProfileItem) tView.getTag()).app_page_id,
									HomeFruitActivity.this, intent,
									needResult, requestCode);
						}
					}
				});

		llAccount.setOnClickListener(this);
	}

	private void initOrderCar() {
		llOrderCar = findViewById(R.id.llOrderCar);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);
		llOrderCar.setOnClickListener(this);
		tvGetOrder.setOnClickListener(this);
	}

	/**
	 * Recomputes cart count, total and minimum-order shortfall from saveOrders, counting only
	 * items with isCheck set; e.g. 2 checked items at "12.5" that count toward the minimum plus 1
	 * checked item at "8" that does not gives amount 33, notEnough 8 and orderNum 3.
	 */
	private void initNum() {
		orderNum = 0;
		amount = notEnough = 0;
		if (saveOrders.size() != 0) {
			for (OrderListModel.Order order : saveOrders) {
				if (order.isCheck) {
					amount = ArithUtil.add(
							amount,
							ArithUtil.mul(order.chooseNum,
									Double.parseDouble(order.app_price)));
					orderNum += order.chooseNum;
					if (!order.attend_shipping_start_amount) {
						notEnough = ArithUtil.add(
								notEnough,
								ArithUtil.mul(order.chooseNum,
										Double.parseDouble(order.app_price)));
					}
				}
			}
		}

		tvCarNum.setText(orderNum + "");
		tvAmount.setText(amount + "");

		// startAmount stays 0 if the cached config is missing or its amount does not parse, so the
		// minimum check then always passes.
		double startAmount = 0;
		try {
			GlobalModel response = Utils.globalDBManager.getGlobalResponse(PrefController
					.getArea().getDefaultArea().shop_id);
			startAmount = Double.parseDouble(response
					.getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only items that count toward the minimum are compared; with startAmount 30, amount 33
		// and notEnough 8 the eligible total is 25, the shortfall shown is (30 - 33) + 8 = 5, and
		// the order button is hidden.
		if (amount - notEnough < startAmount) {
			tvDetailContent.setText("还差￥"
					+ ArithUtil.add(ArithUtil.sub(startAmount, amount),
							notEnough) + "起送");
			tvGetOrder.setVisibility(View.GONE);
		} else {
			tvDetailContent.setText("");
			tvGetOrder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshableView(int num, double price, OrderListModel.Order order) {
		orderNum += num;
		amount = ArithUtil.add(amount, price);
		tvAmount.setText(amount + "");
	}

	private void initAccount() {
		// The user id line stays hidden even after its text is set for a logged-in account.
		tvUserId.setVisibility(View.GONE);
		if (PrefController.getAccount() != null) {
			ImageLoader.getInstance().displayImage(PrefController.getAccount().getAvatar(), civAvatar,
					Utils.getImageOptions(R.drawable.xt_ico27));
			tvName.setText(PrefController.getAccount().getNickname());
			tvUserId.setText(PrefController.getAccount().getCustomer_id());
		} else {
			civAvatar.setImageResource(R.drawable.profile_avatar);
			tvName.setText("请登录");
		}
	}

	/**
	 * Region names decide the use: a name starting with icon_nav fills the four shortcut slots by
	 * component index (any fifth or later component is ignored), and one starting with top_banner
	 * rebuilds all banner pages.
	 */
	private void initBannerData() {
		for (HomeModel.Region region : hModel.getRegions()) {
			if (region.name.startsWith("icon_nav")) {
				for (int i = 0; i < region.components.size(); i++) {
					HomeModel.Region.Component component = region.components.get(i);
					if (i == 0) {
						ImageLoader.getInstance().displayImage(component.image,
								ivOne);
						tvOne.setText(component.title);
						// The component is stored as the slot's tag so onClick can pass it to
						// menuClick.
						llMenuOne.setTag(component);
					} else if (i == 1) {
						ImageLoader.getInstance().displayImage(component.image,
								ivTwo);
						tvTwo.setText(component.title);
						llMenuTwo.setTag(component);
					} else if (i == 2) {
						ImageLoader.getInstance().displayImage(component.image,
								ivThree);
						tvThree.setText(component.title);
						llMenuThree.setTag(component);
					} else if (i == 3) {
						ImageLoader.getInstance().displayImage(component.image,
								ivFour);
						tvFour.setText(component.title);
						llMenuFour.setTag(component);
					}
				}
			} else if (region.name.startsWith("top_banner")) {
				// Clearing first means a fresh home reply replaces the banner pages instead of
				// appending to the cached ones.
				advPics.clear();
				for (final HomeModel.Region.Component bannerComponent : region.components) {
					RoundedImageView iView = new RoundedImageView(this);
					iView.setCornerRadiusDimen(R.dimen.margin_6);
					iView.setTag(bannerComponent.image);
					iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(
							bannerComponent.image, iView,
							Utils.getImageOptions(R.drawable.default300));
					iView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if (bannerComponent.app_page_id
									.startsWith("http://")) {
								String url = bannerComponent.app_page_id;
								intent = new Intent(
										"android.intent.action.VIEW");
								Uri content_url = Uri.parse(url);
								intent.setData(content_url);
								startActivity(intent);
							} else if (bannerComponent.app_page_id
									.equals("5-3-3-1")) {
								OrderListModel.Order order = new OrderListModel().new Order();
								order.product_id = bannerComponent.entity_id;
								intent.putExtra("order", order);
								Jump2Page.startActivity(
										bannerComponent.app_page_id,
										HomeFruitActivity.this, intent, false, 0);
							} else {
								intent.putExtra("entityId",
										bannerComponent.entity_id);
								Jump2Page.startActivity(
										bannerComponent.app_page_id,
										HomeFruitActivity.this, intent, false, 0);
							}
						}
					});
					advPics.add(iView);
				}
				// A new AdvAdapter is set each time because advPics was rebuilt; whatOption reads
				// advPics.size() to wrap the page index.
				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);
			}
		}
	}

	/** 接收定时器消息 **/
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where ViewPager must be changed; msg.what carries the page
			// index sent by BannerThread.
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private class BannerThread extends Thread {
		@Override
		public void run() {
			// The bThread == this check ends an old thread as soon as bThread is nulled or
			// replaced, even if threadRun is true again; while isContinue is false the loop keeps
			// running without sending messages.
			while (threadRun && bThread == this) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	}

	/**
	 * Routes a shortcut menu component to a page; the component is the tag set in initBannerData,
	 * so tapping a slot before any home data arrives passes null.
	 */
	private void menuClick(HomeModel.Region.Component component) {
		Intent intent = new Intent();
		if (component.app_page_id.startsWith("http://")) {
			String url = component.app_page_id;
			intent = new Intent("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} else if (component.app_page_id.equals("5-3-3-1")) {
			OrderListModel.Order order = new OrderListModel().new Order();
			order.product_id = component.entity_id;
			intent.putExtra("order", order);
			Jump2Page.startActivity(component.app_page_id,
					HomeFruitActivity.this, intent, false, 0);
		} else {
			intent.putExtra("entityId", component.entity_id);
			Jump2Page.startActivity(component.app_page_id,
					HomeFruitActivity.this, intent, false, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (RETURN_TOP) {
			RETURN_TOP = false;
			// The delay lets the grid finish its resume layout before setSelection(0) scrolls to
			// the top.
			gvHome.postDelayed(new Runnable() {
				@Override
				public void run() {
					gvHome.setSelection(0);
				}
			}, 200);
		}
		// Each resume restarts location, which triggers a fresh global config and community
		// lookup, and redraws the account header since login state may have changed elsewhere.
		getGlobal();
		initAccount();
		isContinue = true;
		threadRun = true;
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}

		// The cart bar is refreshed only when a config has been loaded; before that, the type 10
		// reply calls upDateCar itself.
		if (globalModel != null) {
			upDateCar();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing bThread both ends the running BannerThread loop and lets onResume start a new
		// one.
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing only stops advancing; the thread itself stays alive until onStop.
		isContinue = false;
	}

	private void getGlobal() {
		try {
			// The previous location listener is removed first so repeated calls do not stack
			// listeners; the fix arrives in locationCallBack.
			locationUtil.unRegisterListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationUtil.startGetLocation();
	}

	private void getResponse() {
		HttpRequestClient.doGet(this, "http://www.shop-api.example/10013/api/1.4/", this,
				0);
	}
	
	private void getFilterData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/takeaways/products/header", params,
				this, 1);
	}
	
	private void getProfile() {
		HttpRequestClient.doGet(this, "http://www.shop-api.example/10013/api/1.4/features", this,
				7);
	}

	/**
	 * Builds the product query from the chosen filters of tabs 1 to 3; a tab with no choice makes
	 * takeOutFilterMaps.get(i) null, the exception is caught and that tab adds nothing, e.g. only
	 * a price choice gives its filter_name and filter_value plus shop_id and page.
	 */
	private void getOrderData() {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 1; i < 4; i++) {
			try {
				params.put(takeOutFilterMaps.get(i).filter_name,
						takeOutFilterMaps.get(i).filter_value);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		params.put("shop_id", areaModel.getDefaultArea().shop_id);
		params.put("page", page);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/takeaways/products", params,
				this, 2);
	}

	/**
	 * Advances the banner index and wraps it, e.g. with 3 pages: 0 to 1, 1 to 2, 2 to 3, which is
	 * above 2 so 3 is subtracted to give 0; the 3000 ms sleep sets the interval between pages.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > advPics.size() - 1) {
			what.getAndAdd(-advPics.size());
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void upDateCar() {
		saveOrders = PrefController.getShoppingCar();
		chooseNumber = 0;
		amount = 0;
		notEnough = 0;
		for (OrderListModel.Order order : saveOrders) {
			chooseNumber += order.chooseNum;
			try {
				amount = ArithUtil
						.add(amount,
								ArithUtil.mul(
										Double.parseDouble(order.app_price),
										order.chooseNum));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!order.attend_shipping_start_amount) {
				notEnough = ArithUtil.add(
						notEnough,
						ArithUtil.mul(order.chooseNum,
								Double.parseDouble(order.app_price)));
			}
		}
		tvAmount.setText(amount + "");
		tvCarNum.setText(chooseNumber + "");

		double startAmount = 0;
		try {
			GlobalModel response = Utils.globalDBManager.getGlobalResponse(PrefController
					.getArea().getDefaultArea().shop_id);
			startAmount = Double.parseDouble(response
					.getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Uses the same shortfall formula as initNum; if a checkout was requested but the cart now
		// falls short, the user is told the minimum changed and no order is sent.
		if (amount - notEnough < startAmount) {
			tvDetailContent.setText("还差￥"
					+ ArithUtil.add(ArithUtil.sub(startAmount, amount),
							notEnough) + "起送");
			tvGetOrder.setVisibility(View.GONE);
			if (reCheck) {
				reCheck = false;
				Toast.makeText(this, "商家起送价格有变", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				tvDetailContent.setText("");
				tvGetOrder.setVisibility(View.VISIBLE);
				// The button is disabled with a rest label only when the shop is closed and also
				// not orderable; a closed but orderable shop still allows checkout.
				if (globalModel.getIs_closed().equals("true")
						&& globalModel.getIs_orderable().equals("false")) {
					tvGetOrder.setBackgroundResource(R.color.B2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(false);
					tvGetOrder.setText("商家休息");
					if (reCheck) {
						Toast.makeText(this, globalModel.getClose_notice(),
								Toast.LENGTH_SHORT).show();
						reCheck = false;
					}
				} else {
					tvGetOrder
							.setBackgroundResource(R.color.shaxian_text_color);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(true);
					tvGetOrder.setText(getString(R.string.jiesuan));
					// This branch is where a pending checkout is sent: the button is disabled to
					// prevent a second tap, and a closed shop first shows its close notice with
					// sendRequest tied to the dialog's button, otherwise sendRequest runs at once.
					if (reCheck) {
						reCheck = false;
						// This repeats the minimum check already done for this branch, so with the
						// same values it always reaches the else part.
						if (amount - notEnough < startAmount) {
							Toast.makeText(this, "商家起送价格有变", Toast.LENGTH_SHORT).show();
						} else {
							tvGetOrder.setEnabled(false);
							if (globalModel.getIs_closed().equals("true")) {
								shopAlert = Utils.createShopCloseDialog(this,
										globalModel.getClose_notice());
								shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												sendRequest();
												shopAlert.dismiss();
											}
										});
								shopAlert.show();
							} else {
								sendRequest();
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The grid is redrawn because HomeGridAdapter may show cart state on each item.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the shop picker the same way the back key and tapping outside do, keeping isShowShop
	 * in step with the panel.
	 */
	public void hideShops() {
		isShowShop = false;
		llSpinner.setVisibility(View.GONE);
		llSpinner.startAnimation(hideProfile);
	}

	/**
	 * Switches everything to the newly chosen area: the cart and its totals are reloaded, paging
	 * restarts at 1, the grid scrolls to the top after 200 ms and every data request is sent again
	 * for the new shop.
	 */
	public void refreshData(AreaModel.AreaInfo info) {
		areaModel = PrefController.getArea();
		title.setText(info.name);
		saveOrders = PrefController.getShoppingCar();
		adapter.notifyDataSetChanged();
		initNum();
		page = 1;
		gvHome.postDelayed(new Runnable() {
			@Override
			public void run() {
				gvHome.setSelection(0);
			}
		}, 200);
		getResponse();
		getFilterData();
		getOrderData();
		getGlobal();
		getProfile();
	}
	
	@Override
	public synchronized void startAnimForView(View view, int[] start,
			View endView) {
		CircleImageView view1 = (CircleImageView) LayoutInflater.from(this)
				.inflate(R.layout.round_do, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.dip2px(40), Utils.dip2px(40));
		params.leftMargin = start[0];
		params.topMargin = start[1] - Utils.px2dip(120);
	}
	
	@Override
	public void removeCircleView(View view) {
	}

	/**
	 * True while the shop picker panel is open; read by onKeyDown so the back key closes the panel
	 * before finishing.
	 */
	private boolean isShowShop;

	/**
	 * Back closes the profile menu first, then the shop picker, and only then finishes the
	 * activity; it returns false for the back key and passes other keys to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isProfile) {
				isProfile = false;
				llProfile.setVisibility(View.GONE);
				llProfile.startAnimation(hideProfile);
			} else if (isShowShop) {
				isShowShop = false;
				llSpinner.setVisibility(View.GONE);
				llSpinner.startAnimation(hideProfile);
			} else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionLeft:
			if (!isProfile) {
				isProfile = true;
				llProfile.setVisibility(View.VISIBLE);
				llProfile.startAnimation(showProfile);
			} else {
				isProfile = false;
				llProfile.setVisibility(View.GONE);
				llProfile.startAnimation(hideProfile);
			}
			break;
		case R.id.actionRight:
			startActivity(new Intent(HomeFruitActivity.this, SearchActivity.class));
			break;
		case R.id.actionCenter:
			// The picker toggles on its visibility; each opening builds a new ShopAdapter, and a
			// failure there is caught so the panel still opens.
			if (llSpinner.getVisibility() == View.GONE) {
				isShowShop = true;
				llSpinner.setVisibility(View.VISIBLE);
				llSpinner.startAnimation(showProfile);
				try {
					lvShop.setAdapter(new ShopAdapter(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				isShowShop = false;
				llSpinner.setVisibility(View.GONE);
				llSpinner.startAnimation(hideProfile);
			}
			break;

		case R.id.llOrderCar:
			startActivity(new Intent(HomeFruitActivity.this, OrderCarActivity.class));
			break;
		// Each filter tab sets showFilter before resetFilter, so the item listener knows which
		// list the rows came from; a null header model throws and the tap is ignored.
		case R.id.llType:
			try {
				showFilter = 1;
				resetFilter(takeOutHeaderModel.getFilters().category_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llSynthetism:
			try {
				showFilter = 2;
				resetFilter(takeOutHeaderModel.getFilters().other_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llPrice:
			try {
				showFilter = 3;
				resetFilter(takeOutHeaderModel.getFilters().price_range_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Checkout does not post directly: it sets reCheck, disables the button and restarts
		// location so fresh config is fetched, and upDateCar then decides whether to send.
		case R.id.tvGetOrder:
			reCheck = true;
			tvGetOrder.setEnabled(false);
			locationUtil.unRegisterListener();
			locationUtil.startGetLocation();
			break;
		case R.id.llAccount:
			if (PrefController.getAccount() == null) {
				startActivity(new Intent(HomeFruitActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(HomeFruitActivity.this,
						PersonalDetailActivity.class));
			}
			break;
		case R.id.llMenuOne:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuTwo:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuThree:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuFour:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.vFilterEmpt:
			llFilterList.setVisibility(View.GONE);
			llFilterList.startAnimation(hideProfile);
			break;
		case R.id.llHideProfile:
			isProfile = false;
			llProfile.setVisibility(View.GONE);
			llProfile.startAnimation(hideProfile);
			break;
		case R.id.vEmpt:
			llSpinner.setVisibility(View.GONE);
			llSpinner.startAnimation(hideProfile);
			break;
		}
	}

	/**
	 * Sends checkout for checked cart items when logged in, otherwise opens login for a result;
	 * the reply comes back as type 3 and carries any order id saved earlier under "Waimai".
	 */
	private void sendRequest() {
		if (PrefController.getAccount() != null) {
			Map<String, Object> pMap = new HashMap<String, Object>();
			pMap.put("customer_id", PrefController.getAccount()
					.getCustomer_id());
			pMap.put("order_id",
					PrefController.loadParam("Waimai", "order_id"));
			pMap.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
			String arr = "", count = "";
			for (int i = 0; i < saveOrders.size(); i++) {
				OrderListModel.Order order = saveOrders.get(i);
				// Ids and counts are joined in the same order so positions match, e.g. skus a1 and
				// b2 with counts 2 and 1 give "a1,b2" and "2,1" once the trailing comma is
				// removed.
				if (order.isCheck) {
					arr += saveOrders.get(i).product_sku_id + ",";
					count += saveOrders.get(i).chooseNum + ",";
				}
			}
			// With no checked items both strings stay empty and are sent as they are.
			if (!StringUtils.isEmpty(arr)) {
				arr = arr.substring(0, arr.lastIndexOf(","));
				count = count.substring(0, count.lastIndexOf(","));
			}
			pMap.put("product_sku_ids", arr);
			pMap.put("quantity", count);
			HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/customers/takeaway-orders/checkout",
					pMap, this, 3);
		} else {
			startActivityForResult(new Intent(HomeFruitActivity.this,
					LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}
	}

	/**
	 * Toggles the filter list: when hidden it is filled with the given filters and slid in,
	 * otherwise it slides out and showFilter returns to 0, so tapping another tab while open
	 * closes the panel rather than switching lists.
	 */
	private void resetFilter(List<TakeOutHeaderModel.Filter.FilterInFilter> filters) {
		try {
			if (llFilterList.getVisibility() == View.GONE) {
				lvFilteritems.setAdapter(new FilterAdapter(this, filters));
				llFilterList.setVisibility(View.VISIBLE);
				llFilterList.startAnimation(showProfile);
			} else {
				llFilterList.setVisibility(View.GONE);
				llFilterList.startAnimation(hideProfile);
				showFilter = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean isSuccess, int type) {
		// Every reply is turned into a JSONObject first; each case then treats a null result as
		// nothing to show and keeps the current state.
		JSONObject result = Utils.toJson(data);
		switch (type) {
		case 0:// home data
			onLoading = false;
			noData = false;
			// The home reply also clears the paging flags and ends a running pull-to-refresh.
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
			// Fresh home data is cached by shop id for the next start, then rebuilds menus and
			// banner.
			if (result != null) {
				Utils.homeDBManager.add(result.toString(), areaModel
						.getDefaultArea().shop_id);
				hModel = gson.fromJson(result.toString(), HomeModel.class);
				initBannerData();
			}
			break;
		
		case 1:// filter header
			if (result != null) {
				Utils.filterDBManager.add(result.toString(), areaModel
						.getDefaultArea().shop_id);
				takeOutHeaderModel = new Gson().fromJson(
						result.toString(), TakeOutHeaderModel.class);
			}
			break;

		case 2:// product list
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
			if (result != null) {
				// Only the first page is cached and replaces the list; later pages append to it.
				if (page == 1) {
					Utils.orderDBManager.add(result.toString(), areaModel
							.getDefaultArea().shop_id);
					list.clear();
				}
				orderModel = new Gson().fromJson(result.toString(),
						OrderListModel.class);
				// An empty page ends paging: noData stops the scroll listener from requesting more
				// and the footer shows the have_none text.
				if (orderModel.getAddObj() == null
						|| orderModel.getAddObj().size() == 0) {
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
					adapter.notifyDataSetChanged();
				} else {
					noData = false;
					onLoading = false;
					rvRefresh.setVisibility(View.VISIBLE);
					list.addAll(orderModel.getAddObj());
					adapter.notifyDataSetChanged();
					// When the last visible position equals the list size the footer shows
					// have_none; otherwise it shows the refreshing text, and a first page that
					// does not reach it triggers a request for page 2 at once.
					if (gvHome.getLastVisiblePosition() == list.size()) {
						progress_bar.setVisibility(View.GONE);
						description
								.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader
								.getString(R.string.refreshing));
						if (page == 1) {
							page++;
							getOrderData();
						}
					}
				}

				if (isFilter) {
					isFilter = false;
					gvHome.postDelayed(new Runnable() {
						@Override
						public void run() {
							gvHome.setSelection(2);
						}
					}, 200);
				}
				// Fewer than five products hides the in-grid headers and keeps the pinned filter
				// bar and notice visible, matching the rule in the scroll listener.
				if (list.size() < 5) {
					llHeaderOne.setVisibility(View.GONE);
					llHeaderTwo.setVisibility(View.INVISIBLE);
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
				} else {
					llHeaderOne.setVisibility(View.VISIBLE);
					llHeaderTwo.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 3:// checkout
			if (result != null) {
				try {
					// On success the new order id is stored under "Waimai" so a later checkout
					// sends it back, then the order page is opened with it.
					if (result.getBoolean("success")) {
						PrefController.sharedPref("Waimai")
								.edit()
								.putString("order_id",
										result.getString("order_id")).commit();
						Intent intent = new Intent();
						intent.putExtra("order_id", result.getString("order_id"));
						Jump2Page.startActivity("7-6-2",
								HomeFruitActivity.this, intent, false, 0);
					} else {
						// For the MEAL_ALREADY_PAID error code the server message is shown and the
						// "order_car" preferences are cleared.
						if (result.getString("error_code").equals(
								"MEAL_ALREADY_PAID")) {
							Toast.makeText(
									this,
									result.getString("error_message")
											+ "\n再次点击下单将生成新的订单！",
									Toast.LENGTH_SHORT).show();
							PrefController.sharedPref("order_car").edit()
									.clear().commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 4:
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result.toString());
					// Fills price and sku id into tagOrder from the reply.
					tagOrder.app_price = obj.getString("price");
					tagOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 6:
			try {
				// Like a successful checkout, but the page is opened for a result with request
				// code 123 and a from value of 0.
				if (result != null && result.getBoolean("success")) {
					PrefController.sharedPref("Waimai").edit()
							.putString("order_id", result.getString("order_id")).commit();
					Intent intent = new Intent();
					intent.putExtra("order_id", result.getString("order_id"));
					intent.putExtra("from", 0);
					Jump2Page.startActivity("7-6-2", this, intent, true,
							123);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:// profile menu
			if (result != null) {
				profileModel = new Gson().fromJson(result.toString(),
						ProfileModel.class);
				// An empty or missing item list leaves the current profile menu as it is.
				if (profileModel.getAddObj() != null
						&& profileModel.getAddObj().size() != 0) {
					profileList.clear();
					profileList.addAll(profileModel.getAddObj());
					profileAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 10:// global config
			if (result != null) {
				try {
					// Fresh config is cached by shop id before parsing, because initNum and
					// upDateCar read the minimum order amount from this cache rather than from
					// globalModel.
					Utils.globalDBManager.add(result.toString(), areaModel
							.getDefaultArea().shop_id);
					globalModel = new Gson().fromJson(result.toString(),
							GlobalModel.class);
					if (globalModel.getIs_closed().equals("true")) {
						tvShopClosed.setVisibility(View.VISIBLE);
						tvHeaderShopClosed.setVisibility(View.VISIBLE);
					} else {
						tvShopClosed.setVisibility(View.GONE);
						tvHeaderShopClosed.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
						tvTips.setText(globalModel.getGlobal_notice());
						tvHeaderTips.setText(globalModel.getGlobal_notice());
					} else {
						tvTips.setText("暂无提示");
						tvHeaderTips.setText("暂无提示");
					}
					// upDateCar runs after every config reply, which is how a pending checkout set
					// by reCheck continues.
					upDateCar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 11:// nearby communities
			try {
				// Keeps the user's current community if it appears among the nearby ones, storing
				// its fresh details as the default; otherwise the stored area is reloaded, and any
				// failure is silently ignored.
				AreaModel.AreaInfo info = areaModel.getDefaultArea();
				areaModel = new Gson().fromJson(result.toString(),
						AreaModel.class);
				boolean found = false;

				for (AreaModel.AreaInfo areaInfo : areaModel.getAddObj()) {
					if (areaInfo.community_id.equals(info.community_id)) {
						info = areaInfo;
						found = true;
						break;
					}
				}

				if (found) {
					areaModel.setDefault(info);
					PrefController.storageArea(areaModel);
				} else {
					areaModel = PrefController.getArea();
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		// Stopping the refresh here also covers replies that never reach processData, so the
		// pull-to-refresh spinner always ends.
		super.onFinish(type);
		try {
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailed(int type) {
	}

	@Override
	public void locationCallBack(double longitude, double latitude) {
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("longitude", longitude);
		pMap.put("latitude", latitude);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/global-configs", pMap, this,
				10);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/communities/near", pMap, this,
				11);
	}
}
