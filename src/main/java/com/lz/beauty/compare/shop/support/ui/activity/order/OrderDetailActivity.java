/*
 * Shows one product's detail page for takeaway or dine-in ordering: a pull-to-refresh list of
 * descriptions under a product header, a dialog for choosing a spec and quantity, cart counters, a
 * checkout button and social sharing. onCreate reads the product from the intent, builds the views
 * and loads the stored cart in init, and then fills the cart summary. onResume sends the detail
 * and description requests. Every network reply arrives in processData, keyed by a request-type
 * number: the replies fill the page, drive the spec dialog through the specs, availability and SKU
 * queries, and hand off to checkout. The cart list saveOrders, the edited product tagOrder and the
 * spec choices in chooseSpecs are shared by the click handlers and the replies, and each cart
 * change is stored through PrefController and then shown by initNum.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.torverio.baabd.wxapi.WXShare;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.support.weibo.WeiboShare;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements IWeiboHandler.Response,
		IUiListener, LocationCallBack {

	/**
	 * Parsed product detail from the type 0 reply, null until that reply arrives; the phone and QQ
	 * handlers wrap their access in try blocks, so a tap before then does nothing.
	 */
	private OrderDetailModel orderDetailModel;

	/**
	 * Set only by the pull-to-refresh listener and cleared in onFinish, so finishRefreshing runs
	 * once, after the first request that completes after a pull.
	 */
	private boolean onRefresh = false;

	/**
	 * Created during field initialisation on the UI thread, so work posted here runs on the main
	 * looper.
	 */
	private Handler handler = new Handler();
	private RefreshableView refreshableView;
	private ImageView ivToCar;

	/**
	 * Confirmation dialog built only when from == 1; every path that shows it first checks from ==
	 * 1.
	 */
	private Dialog dialog;

	private TextView tvCarNum, tvCarAmount;

	private TextView tvCollect;

	private LinearLayout llShare;

	private ListView lvOrderList;

	private OrderPicTextDetailAdapter adapter;
	/**
	 * The same list instance is held by the adapter, so the description reply refills it in place
	 * instead of replacing it.
	 */
	private List<OrderPicTextDetailModel.Description> list;
	private OrderPicTextDetailModel model;
	/**
	 * Maps a spec-group index to the chosen option id. It is emptied whenever the dialog is
	 * reopened or the last choice is removed.
	 */
	private Map<Integer, Integer> chooseSpecs;

	private ImageView ivClose, ivPic, ivDetailPic;

	private TextView tvDishName, tvMoney, tvMoneyDecimals, tvHint, tvNum, tvShopClosed, tvTips,
			tvDetailContent, tvGetOrder;
	private TextView tvMinus, tvPlus, tvAmount, tvAddNum, tvConsult;

	private Button btnAddOrderCar;

	private ImageView ivRemoveToCar, ivAddToCar;

	private View vLine;

	private LinearLayout llHint, llChoose, llGraphicDetails;

	private LinearLayout llQQQ, llQZone, llWeChat, llWeChatMoments, llWeibo, llTips;

	/**
	 * Filled by initData from the product detail, so they stay null until the type 0 reply has
	 * arrived.
	 */
	private String shareTitle, shareDesc, shareImg, shareWeb;

	private LinearLayout llPhone, llQQ;

	private LinearLayout llOrderCar;
	private Dialog selDialog;

	private ScrollView svChoose;

	private LocationUtil locationUtil;

	private boolean noData = false;
	private boolean onLoading = false;

	private Dialog shareDialog;

	/**
	 * Number of spec groups in the last specs reply; the add button requires a choice under every
	 * index from 0 to specsSize - 1.
	 */
	private int specsSize;

	/**
	 * In-memory copy of the stored cart. init and onResume replace a null load with an empty list,
	 * so it is never null once init has run.
	 */
	private List<OrderListModel.Order> saveOrders;
	/**
	 * Selects the takeaway endpoints and the shopping-car store when true, and the meal endpoints
	 * and the order-car store when false.
	 */
	private boolean isWaimai = true;

	private String detailUrl = "";
	private String commentUrl = "";

	private AreaModel areaModel;

	/**
	 * Lets the first onResume skip reloading the cart, because init has just loaded it.
	 */
	private boolean isFirst = true;

	/**
	 * Intent extra, 0 when absent. A value of 1 sends every order through the arrival confirmation
	 * dialog before sendRequest.
	 */
	private int from;

	private String tableId = "", shopId = "";
	/**
	 * True when the dialog was opened through tvConsult. It makes the dialog button start checkout
	 * for tagOrder alone instead of adding it to the cart.
	 */
	private boolean isBuy = false;

	/**
	 * The product shown and edited on this page. When the intent carries no order it is a fresh
	 * Order holding only the entityId as product_id.
	 */
	private OrderListModel.Order tagOrder;

	/**
	 * Totals computed by initNum: amount covers all checked cart lines, and notEnough is the part
	 * of it that does not count toward the shop's minimum.
	 */
	private double amount = 0.0, notEnough = 0;
	private int orderNum = 0;
	private SpecificationModel specificationModel;
	private String productId;

	private GlobalModel globalModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: init creates saveOrders and the cart views that initNum reads and
		// writes. Location lookup starts last, and its callback triggers the global-config request
		// (type 10).
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		from = getIntent().getIntExtra("from", 0);
		// A table id saved by an earlier dine-in order. A non-empty value lets check skip the QR
		// scan.
		tableId = PrefController.loadParam("order_car", "table_id");

		tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
		// When the caller passes only a product id, a blank Order is built so the rest of the page
		// can use tagOrder.product_id.
		if (tagOrder == null) {
			tagOrder = new OrderListModel().new Order();
			tagOrder.product_id = getIntent().getStringExtra("entityId");
		}

		detailUrl = isWaimai ? "http://api.shop.example/10013/api/1.4/takeaways/products/details"
				: "http://api.shop.example/10013/api/1.4/meals/products/details";
		commentUrl = isWaimai ? "http://api.shop.example/10013/api/1.4/takeaways/products/ratings"
				: "http://api.shop.example/10013/api/1.4/meals/products/ratings";
		productId = tagOrder.product_id;
		initActionBar(R.drawable.xt_ico44, true, isWaimai ? R.drawable.xt_ico22b
				: R.drawable.xt_ico20, true, 0, false, isWaimai ? R.string.take_out_detail
				: R.string.order_detail);
		actionRight.setOnClickListener(this);
		areaModel = PrefController.getArea();

		// The shop comes from the stored default area. A takeaway order with an empty shopId goes
		// to the shop list first (see check).
		shopId = areaModel.getDefaultArea().shop_id;
		locationUtil = new LocationUtil(this);
		init();
		initNum();
		locationUtil.startGetLocation();
	}

	private void init() {

		ivToCar = (ImageView) findViewById(R.id.ivToCar);
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		// A pull posts a reload of the detail, the descriptions and the location; onFinish later
		// ends the refresh animation.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {

					@Override
					public void run() {
						getResponse();
						getComments();
						locationUtil.startGetLocation();
					}
				});
			}
		});

		// The share dialog is built once and its five targets are routed into this activity's
		// onClick.
		shareDialog = Utils.createShareDialog(this);
		llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
		llWeibo = (LinearLayout) shareDialog.findViewById(R.id.llWeibo);

		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);
		llWeibo.setOnClickListener(this);

		// From entry point 1 the order is only sent after the user confirms on this dialog; its
		// right button sends and dismisses it.
		if (from == 1) {
			dialog = Utils.createTwoBtnDiolog(this,
					"如你已到店，请点击确定，未到店，请取消，到店再下单。");

			dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendRequest();
					dialog.dismiss();
				}
			});
		}

		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llQQ = (LinearLayout) findViewById(R.id.llQQ);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		tvConsult = (TextView) findViewById(R.id.tvConsult);

		llOrderCar = (LinearLayout) findViewById(R.id.llOrderCar);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvCarAmount = (TextView) findViewById(R.id.tvCarAmount);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);

		llOrderCar.setOnClickListener(this);
		tvGetOrder.setOnClickListener(this);

		llPhone.setOnClickListener(this);
		llQQ.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		tvConsult.setOnClickListener(this);

		// Loads the cart that matches the mode, falling back to an empty list so later loops and
		// size checks need no null check.
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders = new ArrayList<OrderListModel.Order>();
		}

		lvOrderList = (ListView) findViewById(R.id.lvOrderList);
		list = new ArrayList<OrderPicTextDetailModel.Description>();

		adapter = new OrderPicTextDetailAdapter(this, list);
		// The product info lives in a header view inflated without a parent and added to the
		// ListView, so it scrolls together with the description rows.
		View view = LayoutInflater.from(this).inflate(R.layout.order_detail_list_header, null);

		llGraphicDetails = (LinearLayout) view.findViewById(R.id.llGraphicDetails);
		llTips = (LinearLayout) view.findViewById(R.id.llTips);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
		tvShopClosed = (TextView) view.findViewById(R.id.tvShopClosed);
		llHint = (LinearLayout) view.findViewById(R.id.llHint);
		llShare = (LinearLayout) view.findViewById(R.id.llShare);
		ivDetailPic = (ImageView) view.findViewById(R.id.ivDetailPic);
		tvDishName = (TextView) view.findViewById(R.id.tvDishName);
		tvMoney = (TextView) view.findViewById(R.id.tvMoney);
		tvMoneyDecimals = (TextView) view.findViewById(R.id.tvMoneyDecimals);
		tvHint = (TextView) view.findViewById(R.id.tvHint);
		ivAddToCar = (ImageView) view.findViewById(R.id.ivAddToCar);
		ivRemoveToCar = (ImageView) view.findViewById(R.id.ivRemoveToCar);
		tvAddNum = (TextView) view.findViewById(R.id.tvAddNum);

		// Shows the cart counter at once when the incoming order already carries a count.
		if (tagOrder.chooseNum > 0) {
			ivRemoveToCar.setVisibility(View.VISIBLE);
			tvAddNum.setVisibility(View.VISIBLE);
			tvAddNum.setText(tagOrder.chooseNum + "");
		}

		ivAddToCar.setOnClickListener(this);
		ivRemoveToCar.setOnClickListener(this);

		ivDetailPic.getLayoutParams().height = (int) Utils.getDensity(this)[0];

		llGraphicDetails.setOnClickListener(this);
		llShare.setOnClickListener(this);

		lvOrderList.addHeaderView(view);
		lvOrderList.setAdapter(adapter);

		// Spec dialog: its image, amount, quantity controls and the list of spec groups are reused
		// each time showDialog opens it.
		selDialog = Utils.createChooseOrderDialog(this);
		ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
		ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);
		tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
		tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
		tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
		tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
		vLine = selDialog.findViewById(R.id.vLine);
		svChoose = (ScrollView) selDialog.findViewById(R.id.svChoose);
		llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
		btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);
		chooseSpecs = new HashMap<Integer, Integer>();
		// Each press adds one and recomputes the amount as count times app_price; for example,
		// count 3 at "12.5" shows 37.5 as formatted by ArithUtil.mul.
		tvPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tagOrder.chooseNum++;
				tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,
						Double.parseDouble(tagOrder.app_price))
						+ "");
				tvNum.setText(tagOrder.chooseNum + "");

			}
		});
		tvMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count floor is 0; it never goes negative.
				if (tagOrder.chooseNum > 0) {
					tagOrder.chooseNum--;
					tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,
							Double.parseDouble(tagOrder.app_price))
							+ "");
					tvNum.setText(tagOrder.chooseNum + "");
				}

			}
		});

		btnAddOrderCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// every spec group must have an option chosen
				for (int i = 0; i < specsSize; i++) {
					// chooseSpecs keys are the group indices given to SpecsAdapter, so a missing
					// key means that group has no choice, and its name is shown in the toast.
					if (chooseSpecs.get(i) == null) {
						Toast.makeText(
								OrderDetailActivity.this,
								"请选择"
										+ specificationModel.getSpecs().get(i).name,
								Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				// Add-to-cart path. The dialog image's window position becomes the start of the
				// fly-to-cart animation, and the new ImageView only carries ivPic's layout size
				// into startAnim.
				if (!isBuy) {
					int[] start_location = new int[2];
					ivPic.getLocationInWindow(start_location);
					tagOrder.isCheck = true;
					ImageView ii = new ImageView(OrderDetailActivity.this);
					ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
					boolean has = false;
					for (OrderListModel.Order o : saveOrders) {
						// Lines are merged by SKU, so the same SKU adds to its count; a stored SKU
						// with 2 plus a dialog count of 3 becomes 5. tagOrder.product_sku_id was
						// set when the dialog opened and may be replaced by the SKU query.
						if (tagOrder.product_sku_id.equals(o.product_sku_id)) {
							has = true;
							o.chooseNum = o.chooseNum+tagOrder.chooseNum;
							if (isWaimai) {
								PrefController.storageShoppingCar(saveOrders);
							} else {
								PrefController.storageOrderCar(saveOrders);
							}
							break;
						}
					}
					if (!has) {
						saveOrders.add(tagOrder);
						if (isWaimai) {
							PrefController.storageShoppingCar(saveOrders);
						} else {
							PrefController.storageOrderCar(saveOrders);
						}
						// the car keeps stored copies, so reopening the dialog (which resets
						// tagOrder) leaves the entry alone
						saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
					}
					// The dialog is dismissed after the animation is set up, while ivPic still has
					// a valid position.
					startAnim(ii, start_location, tagOrder.image_url);
					selDialog.dismiss();

				} else {
					// Buy-now path: check verifies login and shop or table before sendRequest
					// orders tagOrder alone.
					check();
				}

			}
		});

		try {
			// The cached global config for the shop; any failure leaves it null, and later reads
			// of globalModel sit in try blocks.
			globalModel = Utils.globalDBManager
					.getGlobalResponse(areaModel.getDefaultArea().shop_id);
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}

		if (globalModel != null) {
			if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
				llTips.setVisibility(View.VISIBLE);
				tvTips.setText(globalModel.getGlobal_notice());
			} else {
				llTips.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void startAnim(ImageView iView, int[] arr, String imgUrl) {

		// The cast holds because the caller gives iView RelativeLayout.LayoutParams. The margins
		// move the shared params to the start point, and ivToCar takes them over before
		// startAnimForView animates it.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView.getLayoutParams();
		params.leftMargin = arr[0];
		params.topMargin = arr[1];

		ivToCar.setLayoutParams(iView.getLayoutParams());
		ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
		ivToCar.setVisibility(View.VISIBLE);
		startAnimForView(ivToCar, arr);
	}

	@Override
	public void showDialog(Object obj, Object order) {
		// An int[] comes from a spec option tap as {groupIndex, optionId}, where optionId -1 means
		// deselect; a String opens the dialog for the current product.
		if (obj instanceof int[]) {

			// same option chosen again: nothing to do
			if (chooseSpecs.get(((int[]) obj)[0]) != null
					&& chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1]) {
				return;
			}
			// A deselect for a group with no choice is ignored; otherwise the group's key is
			// removed.
			if (((int[]) obj)[1] == -1) {
				if (chooseSpecs.get(((int[]) obj)[0]) == null) {
					return;
				}
				chooseSpecs.remove(((int[]) obj)[0]);
			} else {
				chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
			}

			// The chosen option ids are joined with commas and the last comma is cut; {0 → 11, 2 →
			// 30} gives "11,30" or "30,11", since HashMap order is not fixed.
			String optionIds = "";
			Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Integer> entry = it.next();
				optionIds += entry.getValue() + ",";
			}
			if (!StringUtils.isEmpty(optionIds)) {
				optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
			}

			// With no choices left, everything is reset and the full spec list is requested again
			// (type 2). That reply redraws and reshows the dialog and runs an SKU query.
			if (StringUtils.isEmpty(optionIds)) {
				chooseSpecs = new HashMap<Integer, Integer>();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", tagOrder.product_id);
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs",
						params, this, 2);
				return;
			}

			// With some choices left, the server is asked which options stay available (type 4),
			// and that reply queries the matching SKU.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("product_id", tagOrder.product_id);
			params.put("option_ids", optionIds);
			HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs/available", params, this,
					4);

		} else if (obj instanceof String) {
			String productId = tagOrder.product_id;
			if (productId == null) {
				return;
			}
			// Opening the dialog resets the count to 1 and uses the product id as the SKU until
			// the SKU query (type 3) supplies the real one.
			tagOrder.chooseNum = 1;
			tagOrder.product_sku_id = tagOrder.product_id;
			tvNum.setText("1");

			chooseSpecs = new HashMap<Integer, Integer>();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("product_id", productId);
			HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs",
					params, this, 2);

		}
	}

	private void sendRequest() {
		// Without an account the login page opens for a result: on success onActivityResult shows
		// the arrival dialog when from == 1, and on cancel it closes this page.
		if (PrefController.getAccount() != null) {
			Map<String, Object> params = new HashMap<>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());

			// The takeaway order id stored by an earlier successful checkout reply is sent with
			// each checkout.
			params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
			params.put("shop_id", shopId);
			String productArr = "";
			String quantityArr = "";
			if (isBuy) {
				// 立即购买 orders the SKU and count chosen in the dialog, not the car
				productArr = tagOrder.product_sku_id + ",";
				quantityArr = tagOrder.chooseNum + ",";
			}
			// The loop condition skips the cart in buy-now mode. Otherwise checked lines are
			// joined: sku 3 ×2 (checked), sku 5 ×1 (unchecked), sku 8 ×4 (checked) give "3,8" and
			// "2,4".
			for (int i = 0; i < saveOrders.size() && !isBuy; i++) {
				OrderListModel.Order commitOrder = saveOrders.get(i);
				if (commitOrder.isCheck) {
					productArr += saveOrders.get(i).product_sku_id + ",";
					quantityArr += saveOrders.get(i).chooseNum + ",";
				}
			}
			// The trailing comma is cut only when something was added; with no checked lines both
			// strings stay empty and are sent that way.
			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0, productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
			}
			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);
			// The reply comes back as type 5, where success leads to the next page.
			HttpRequestClient.doPost(this,
					isWaimai ? "http://api.shop.example/10013/api/1.4/customers/takeaway-orders/checkout"
							: "http://api.shop.example/10013/api/1.4/meals/orders",
					params, this, 5);
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}
	}

	/**
	 * Recomputes the cart summary from checked lines only. Lines whose
	 * attend_shipping_start_amount is false are summed separately into notEnough, because they do
	 * not count toward the minimum.
	 */
	private void initNum() {
		orderNum = 0;
		amount = notEnough = 0;

		if (saveOrders.size() != 0) {
			for (OrderListModel.Order o : saveOrders) {
				if (o.isCheck) {
					amount = ArithUtil.add(amount,
							ArithUtil.mul(o.chooseNum, Double.parseDouble(o.app_price)));
					orderNum+=o.chooseNum;
					if (!o.attend_shipping_start_amount) {
						notEnough = ArithUtil.add(notEnough,
								ArithUtil.mul(o.chooseNum, Double.parseDouble(o.app_price)));
					}
				}
			}
		}
		tvCarNum.setText(orderNum + "");
		tvCarAmount.setText(amount+"");
		// startAmount stays 0 if the cached config or its field is missing, so the minimum check
		// then always passes.
		double startAmount = 0;
		try {
			startAmount = Double.parseDouble(Utils.globalDBManager
					.getGlobalResponse(PrefController.getArea().getDefaultArea().shop_id)
					.getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Worked example: checked 2 × 10.0 (counting) and 1 × 5.0 (not counting) with a minimum of
		// 30 give amount 25 and notEnough 5. 25 - 5 = 20 is under 30, so the label asks for 30 -
		// 25 + 5 = 10 more and checkout is disabled.
		if (amount - notEnough < startAmount) {
			tvDetailContent
					.setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amount), notEnough) + "起送");
			tvGetOrder.setBackgroundResource(R.color.B2);
			tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
			tvGetOrder.setEnabled(false);

			try {
				// When the shop is closed and not taking orders, the button text changes; a null
				// globalModel throws inside the try and keeps the text as it was.
				if(globalModel.getIs_closed().equals("true")&&globalModel.getIs_orderable().equals("false")){
					tvGetOrder.setText("商家休息");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tvDetailContent.setText("");
			tvGetOrder.setText(getString(R.string.jiesuan));
			try {
				// Checkout is enabled only when the shop is open, or closed but still orderable. A
				// missing config throws inside the try and leaves the button's previous state.
				if (globalModel.getIs_closed().equals("false")
						|| (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable()
								.equals("true"))) {
					tvGetOrder.setBackgroundResource(R.color.shaxian_text_color);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(true);
				}else{
					tvGetOrder.setBackgroundResource(R.color.B2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A scan result is routed by its text: "000" opens the shop list for request 10001,
			// and other texts either post to the scanned URL or show an error toast.
			if (requestCode == ActivityIntegrator.REQUEST_CODE) {
				String urlData = data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivityForResult(
							new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai),
							10001);
				} else if (urlData.startsWith("http://api.shop.example/10013/api/1.4/")) {
					if (urlData.startsWith("http://apiv1.tables.example/v1/shops/tables")) {
						HttpRequestClient.doPost(this, urlData, null, this, 0);
					} else
						Toast.makeText(this, "您扫描的二维码有误 :(", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "不知道您扫描的是神马呀 :(", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 10001) {
				// The shop list returns the chosen shop and table, and the order is then sent with
				// them.
				shopId = data.getStringExtra("shop_id");
				tableId = data.getStringExtra("table_id");
				sendRequest();
			} else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
				// After a successful login only the from == 1 path resumes by itself; otherwise
				// the user presses again.
				if (from == 1)
					dialog.show();
			} else if (requestCode == 123) {
				// Request 123 is the takeaway checkout page opened by the type 5 reply; its OK
				// result is passed back and this page closes.
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
			// Cancelling the login started by sendRequest closes this page.
			finish();
		}
	}

	/**
	 * Checks come in order: login, then a shop for takeaway or a table or open meal for dine-in,
	 * and only then confirm-or-send. The login page opened here is not for a result, so nothing
	 * resumes afterwards.
	 */
	private void check() {
		if (PrefController.getAccount() == null) {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			selDialog.dismiss();
			if (isWaimai) {
				if (StringUtils.isEmpty(shopId)) {
					startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
				} else {
					if (from == 1) {
						dialog.show();
					} else {
						sendRequest();
					}
				}
			} else {
				// Dine-in without a table or a stored meal id starts a QR scan, whose result
				// returns through onActivityResult.
				if (StringUtils.isEmpty(tableId)&&StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {

					ActivityIntegrator integrator = new ActivityIntegrator(this);
					integrator.initiateScan();

				} else {
					if (from == 1) {
						dialog.show();
					} else {
						sendRequest();
					}
				}
			}

		}
	}

	private void sendOrder(String tableId, String tableName) {
		// Records the table so that sendRequest and a later meal reply use it, then takes the same
		// confirm-or-send choice as check.
		this.tableId = tableId;
		if (from == 1)
			dialog.show();
		else
			sendRequest();
	}

	private void initData() {
		OrderDetailModel.Product product = orderDetailModel.getProduct();
		// Server price, image and sold-out flag are copied onto tagOrder, so the cart, the
		// sold-out checks and the animation use server values.
		tagOrder.app_price = product.app_price;
		tagOrder.image_url = product.image_url;
		tagOrder.sold_out = product.sold_out;

		shareTitle = product.name;
		shareDesc = getString(R.string.app_bill) + product.app_price;
		shareImg = product.image_url;
		shareWeb = "http://api.shop.example/10013/mobile-site/app/prepare_download";

		ImageLoader.getInstance().displayImage(product.image_url, ivDetailPic,
				Utils.getImageOptions(R.drawable.default300));

		tvDishName.setText(product.name);
		// The price is split after the dot for separate styling: "12.50" gives "12." and "50", and
		// "8" gives "8" and an empty decimals label.
		if (product.app_price.indexOf(".") != -1) {
			tvMoney.setText(product.app_price.substring(0, product.app_price.indexOf(".") + 1));
			tvMoneyDecimals.setText(product.app_price.substring(product.app_price.indexOf(".") + 1));
		} else {
			tvMoney.setText(product.app_price);
			tvMoneyDecimals.setText("");
		}
		// The hint row is only ever made visible here, never hidden again.
		if(!StringUtils.isEmpty(product.tips)){
			llHint.setVisibility(View.VISIBLE);
			tvHint.setText(product.tips);
		}

	}

	private void getResponse() {
		Map<String, Object> params = new HashMap<>();
		params.put("product_id", productId);
		// Uses the product id captured in onCreate; the reply (type 0) runs initData.
		HttpRequestClient.doPost(this, detailUrl, params, this, 0);
	}

	private void getComments() {
		Map<String, Object> params = new HashMap<>();
		params.put("product_id", tagOrder.product_id);

		// The description rows come back as type 1 and refill the header list's adapter.
		HttpRequestClient.doPost(this,
				isWaimai ? "http://api.shop.example/10013/api/1.4/takeaways/products/descriptions"
						: "http://api.shop.example/10013/api/1.4/meals/products/descriptions",
				params, this, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Detail and descriptions are fetched on every resume, so returning from another page
		// refreshes price and sold-out state.
		getResponse();
		getComments();
		if (isFirst)
			isFirst = false;
		else {
			// On later resumes the stored cart is reloaded, so changes stored while this page was
			// hidden are shown.
			saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
			if (saveOrders == null) {
				saveOrders = new ArrayList<OrderListModel.Order>();
			}
		}
		try {
			if (saveOrders != null) {
				for (OrderListModel.Order order : saveOrders) {
					// The cart line is matched by product_id and its count copied onto tagOrder;
					// the try block absorbs lines whose product_id is null.
					if(order.product_id.equals(tagOrder.product_id)){
						tagOrder.chooseNum = order.chooseNum;
						if (tagOrder.chooseNum > 0) {
							ivRemoveToCar.setVisibility(View.VISIBLE);
							tvAddNum.setVisibility(View.VISIBLE);
							tvAddNum.setText(tagOrder.chooseNum + "");
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recomputed after the reload so that the counter and checkout state match the stored
		// cart.
		initNum();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The action bar button dials the merchant number from the product detail; before the
		// detail arrives the resulting exception is caught.
		case R.id.actionRight:
			try {
				Intent phone = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"
						+ orderDetailModel.getProduct().merchant_phone));
				phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llOrderCar:
			startActivity(new Intent(this, OrderCarActivity.class));
			break;
		case R.id.tvGetOrder:
			// Checkout from the cart bar always covers the checked cart lines, not the dialog
			// choice.
			isBuy = false;
			sendRequest();
			break;
		case R.id.llPhone:
			try {
				Intent phone = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"
						+ orderDetailModel.getProduct().merchant_phone));
				phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llQQ:
			try {
				String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin="
						+ orderDetailModel.getProduct().merchant_qq + "&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvCollect:
			// sold_out is a string flag; "true" blocks opening the dialog.
			if (tagOrder.sold_out.equals("true")) {
				Toast.makeText(this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
				return;
			}
			isBuy = false;
			showDialog("1", null);
			break;
		case R.id.tvConsult:
			if (tagOrder.sold_out.equals("true")) {
				Toast.makeText(this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Same dialog as tvCollect, but with isBuy true, so its button checks out tagOrder
			// instead of adding it to the cart.
			isBuy = true;
			showDialog("1", null);
			break;
		case R.id.ivRemoveToCar:
			// The counter never goes below 0 and hides itself at 0; each change is stored through
			// notifyOrder.
			if (tagOrder.chooseNum > 0) {
				tagOrder.chooseNum--;
				tvAddNum.setText(tagOrder.chooseNum + "");
				if (tagOrder.chooseNum == 0) {
					ivRemoveToCar.setVisibility(View.GONE);
					tvAddNum.setVisibility(View.GONE);
				}
				notifyOrder();
			}
			break;
		case R.id.ivAddToCar:
			tagOrder.chooseNum++;
			tvAddNum.setText(tagOrder.chooseNum + "");
			ivRemoveToCar.setVisibility(View.VISIBLE);
			tvAddNum.setVisibility(View.VISIBLE);

			notifyOrder();
			break;
		case R.id.llShare:
			// Sharing requires an account; the login page opened here is not for a result.
			if (PrefController.getAccount() == null) {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				shareDialog.show();
			}
			break;

		case R.id.llGraphicDetails:
			Intent intent = new Intent(this, SaleCommentsActivity.class);
			intent.putExtra("isWaimai", isWaimai);
			// tagOrder is passed as a Serializable extra, so the next page works on its own copy.
			intent.putExtra("order", tagOrder);
			intent.putExtra("from", from);
			startActivity(intent);
			break;
		case R.id.llQQQ:
			shareToQQ();
			shareDialog.dismiss();
			break;
		case R.id.llQZone:
			shareToQzone();
			shareDialog.dismiss();
			break;
		case R.id.llWeChat:
			// The first argument is 0 for the chat button and 1 for the moments button; both share
			// the text and image set by initData.
			WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
			break;
		case R.id.llWeChatMoments:
			WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
			break;
		case R.id.llWeibo:
			new WeiboShare().sendMultiMessage(this, shareTitle, shareDesc, shareImg, shareWeb);
			shareDialog.dismiss();
			break;

		default:
			break;
		}

	}

	private void notifyOrder() {
		// replace any cart entry for this product with the current one
		boolean hasOrder = false;
		OrderListModel.Order orderHas = null;
		// Matches by product_id, unlike the dialog path, which merges by product_sku_id. Removing
		// and re-adding moves the line to the end and can store a count of 0.
		for(OrderListModel.Order order :saveOrders){
			if(order.product_id.equals(tagOrder.product_id)){
				hasOrder = true;
				orderHas = order;
				break;
			}
		}
		if(hasOrder){
			saveOrders.remove(orderHas);
		}
		saveOrders.add(tagOrder);
		PrefController.storageShoppingCar(saveOrders);
		// the car keeps stored copies, so later edits of tagOrder (the spec dialog) leave it alone
		saveOrders = PrefController.getShoppingCar();
		initNum();
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);
		// Qzone takes a list of image URLs, while the QQ share below takes a single URL string.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImg);
		params.putStringArrayList("imageUrl", imageUrls);
		BeautyApplication.getTencent().shareToQzone(this, params, this);
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);
		params.putString("imageUrl", shareImg);
		params.putString("appName", ResLoader.getString(R.string.app_name));
		// This activity is the IUiListener, so the result shows up as a toast in onComplete,
		// onError or onCancel.
		BeautyApplication.getTencent().shareToQQ(this, params, this);
	}

	@Override
	public void upDateNum() {
		// Lets other components ask for the cart summary to be recomputed from saveOrders.
		initNum();
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T t, boolean success, int type) {
		// Utils.toJson may give null; every case then ignores the reply.
		JSONObject response = Utils.toJson(t);
		switch (type) {
		case 0:
			if (response != null) {
				orderDetailModel = new Gson().fromJson(response.toString(), OrderDetailModel.class);
				initData();
			}
			break;
		case 1:
			if (response != null) {
				// The list is cleared and refilled in place so the adapter, which holds the same
				// list, sees the new rows.
				model = new Gson().fromJson(response.toString(), OrderPicTextDetailModel.class);
				list.clear();
				list.addAll(model.getDescriptions());
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:

			// Specs reply: the dialog image and amount are set, then one row per group is drawn
			// with SpecsAdapter given the group index i, which comes back as the key in
			// showDialog's int[].
			if (response != null) {
				specificationModel = new Gson().fromJson(response.toString(),
						SpecificationModel.class);
				ImageLoader.getInstance().displayImage(
						specificationModel.getProduct_sku().image_url, ivPic,
						Utils.getImageOptions(R.drawable.empty));

				tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,
						Double.parseDouble(specificationModel.getProduct_sku().price)) + "");

				llChoose.removeAllViews();
				for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
					SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
					View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
					GridView gvChoose = (GridView) view.findViewById(R.id.gvChoose);
					gvChoose.setAdapter(new SpecsAdapter(this, specs.options, i));
					llChoose.addView(view);
				}
				// With no spec groups the scroll area is hidden and the divider moved up with a
				// transparent background.
				if (llChoose.getChildCount() == 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vLine.getLayoutParams();
					params.topMargin = Utils.dip2px(95);
					vLine.setBackgroundResource(R.color.transparent);
					svChoose.setVisibility(View.GONE);
				}
				specsSize = specificationModel.getSpecs().size();
				// The dialog is shown before the SKU query, and the query's reply (type 3) updates
				// the image, price and SKU in place.
				selDialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", tagOrder.product_id);
				String optionIds = "";
				Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Integer> entry = it.next();
					if (!StringUtils.isEmpty("" + String.valueOf(entry.getValue()))) {
						optionIds += entry.getValue() + ",";
					}
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
			}
			break;
		case 3:
			// The resolved SKU sets the price and SKU id used by the cart merge and checkout, and
			// the amount is recomputed: count 2 at "9.9" shows 19.8.
			if (response != null) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					ImageLoader.getInstance()
							.displayImage(obj.getString("image_url"), ivPic,
									Utils.getImageOptions(R.drawable.empty));
				tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,
						Double.parseDouble(obj.getString("price"))) + "");

					tagOrder.app_price = obj.getString("price");
					tagOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 4:
			// Availability reply: groups and options, with their available and selected flags, are
			// parsed by hand from "addObj", the rows redrawn, and the SKU for the current choices
			// queried again.
			if (response != null) {
				try {
				JSONArray array = response.getJSONArray("addObj");
				List<SpecificationModel.Specs> list = new ArrayList<>();
				for (int j = 0; j < array.length(); j++) {
					SpecificationModel.Specs specs = new SpecificationModel().new Specs();
					specs.name = array.getJSONObject(j).getString("name");

					List<SpecificationModel.Specs.Option> options = new ArrayList<>();
					JSONArray ar = array.getJSONObject(j).getJSONArray("options");
					for (int i = 0; i < ar.length(); i++) {
						SpecificationModel.Specs.Option opt = new SpecificationModel().new Specs().new Option();
						JSONObject obj = ar.getJSONObject(i);
						opt.available = obj.getBoolean("available");
						opt.name = obj.getString("name");
						opt.option_id = obj.getInt("option_id");
						opt.selected = obj.getBoolean("selected");
						options.add(opt);
					}
					specs.options = options;
					list.add(specs);
				}

				llChoose.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView) view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
					GridView gvChoose = (GridView) view.findViewById(R.id.gvChoose);
					gvChoose.setAdapter(new SpecsAdapter(this, list.get(i).options, i));
					llChoose.addView(view);
				}
					if (llChoose.getChildCount() == 0) {
						svChoose.setVisibility(View.GONE);
					}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", tagOrder.product_id);
				String optionIds = "";
				Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Integer> entry = it.next();
					optionIds += entry.getValue() + ",";
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 5:
			if (response != null) {
				try {
					// Takeaway success stores the returned order id for the next checkout and
					// opens the next page for request 123. Dine-in success stores meal, shop and
					// table details and closes this page.
					if (response.getBoolean("success")) {
						Intent intent = new Intent();
						intent.putExtra("from", from);
						intent.putExtra("isBuy", isBuy);
						if (isWaimai) {
							PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
							intent.putExtra("order_id", response.getString("order_id"));
							Jump2Page.startActivity("7-6-2", this, intent, true, 123);
						} else {
							PrefController.sharedPref("order_car")
									.edit()
									.putString("meal_id", response.getString("meal_id"))
									.putString("shop_name", response.getString("shop_name"))
									.putString("table_name", response.getString("table_name"))
									.putString("table_id", tableId).putString("pcount", "1").commit();
							intent.putExtra("order_id", response.getString("meal_id"));
							Jump2Page.startActivity("7-6-3", this, intent, false, 0);
							finish();
						}

					} else {
						// If the meal is already paid, the table id and every order_car value are
						// cleared, so the next attempt starts a new meal.
						if (response.getString("error_code").equals("MEAL_ALREADY_PAID")) {
							Toast.makeText(
									this,
									response.getString("error_message") + "\n再次点击下单将生成新的订单！",
									Toast.LENGTH_SHORT).show();
							tableId = "";
							PrefController.sharedPref("order_car").edit().clear().commit();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 6:
			if (response != null) {
				try {
					// A table with unpaid meals asks whether to join. Joining stores that meal id
					// and sends the order, and declining clears the table.
					if (response.getBoolean("has_unpaid_meals")) {
						// This local dialog shadows the field, so sendOrder still uses the arrival
						// dialog held in the field.
						Dialog dialog = Utils.createTwoBtnDiolog(this,
								response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
						dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									PrefController.sharedPref("order_car")
											.edit()
											.putString("meal_id", response.getString("meal_id"))
											.commit();
									sendOrder(response.getString("table_id"),
											response.getString("table_name"));
								} catch (Exception e) {
									e.printStackTrace();
								}

								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tableId = "";
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						sendOrder(response.getString("table_id"), response.getString("table_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 7:
			if (response != null) {
				try {
					// An open shop continues through check; a closed shop opens the closed-shop
					// page and ends this one.
					if (response.getBoolean("is_open")) {
						check();
					} else {
						startActivity(new Intent(this, ShopClosedActivity.class));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 10:
			if (response != null) {
				try {
					// The config is cached by shop id for later readers such as init and initNum.
					// The notice and the closed label are then updated, and initNum reapplies the
					// minimum and closed rules.
					Utils.globalDBManager.add(response.toString(), areaModel.getDefaultArea().shop_id);
					globalModel = new Gson().fromJson(response.toString(), GlobalModel.class);
					if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
						llTips.setVisibility(View.VISIBLE);
						tvTips.setText(globalModel.getGlobal_notice());
					} else {
						llTips.setVisibility(View.GONE);
					}
					if (globalModel.getIs_closed().equals("true")){
						tvShopClosed.setVisibility(View.VISIBLE);
					}else{
						tvShopClosed.setVisibility(View.GONE);
					}
					initNum();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFinish(int type) {
		// Runs after every request; only the first one that finishes after a pull ends the refresh
		// animation.
		super.onFinish(type);
		try {
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo share result; codes other than OK, cancel and fail show nothing.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "分享已取消", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(UiError arg0) {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Object arg0) {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "分享已取消", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void locationCallBack(double longitude, double latitude) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/global-configs", params, this, 10);
	}
}
