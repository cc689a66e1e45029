/*
 * Shows the locally saved cart (the takeaway shopping cart or the dine-in order cart, chosen by
 * isWaimai), syncs its items with the server, totals the checked items and submits them as an
 * order. Data moves from PrefController storage into saveOrders, which the list adapter shares. A
 * cart-items request (type 2) refreshes prices and drops sold-out items, and each location fix
 * triggers a global-config request (type 4) that decides whether checkout is enabled. Checkout
 * runs from the tvGetOrder click through a fresh location and config, initNum, check, an optional
 * arrival dialog, and then sendRequest (type 1), with every HTTP reply dispatched in processData
 * by that type number.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderCarAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.LocationUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作订单信息的展示, 订单信息根据OrderListModel.Order类来获取
 */
public class OrderCarActivity extends BaseActivity implements LocationCallBack {
	private EditText etPersionNumber;// 点餐人数
	private TextView tvAll, // 全选
			tvShopClosed,// 商家休息
			tvTips,// 店家提示
			tvCarNum,// 总数量
			tvAmount,// 总价
			tvDetailContent,// 距离起送价格
			tvGoClearing, // 去结算
			tvCarComment,// 没有产品
			tvTabNumber,// 台号
			tvAmoutPoint,// 点
			tvGetOrderNumber,// 提取号
			tvGetOrder;// 结算
	private EditText etComment;// 留言
	private LinearLayout llGetOrder,// 结算
			llNotWaimai, // 非外卖
			llEdit, // 整编辑布局
			llCar;// 最外层的购物车
	private TextView tvAmout;// 总金额
	private ListView lvOrderCar;
	private OrderCarAdapter adapter;

	private CheckBox cbCheckAll; // 全选

	/**
	 * Same list instance handed to OrderCarAdapter. It is written back to PrefController after
	 * pruning in onCreate and again after the server sync.
	 */
	private List<Order> saveOrders;

	/**
	 * An empty string means nothing has been chosen yet. While they are empty, check() sends the
	 * user to shop selection or scanning, and a result for request 10001 fills both.
	 */
	private String tableId = "", shopId = "";

	/**
	 * amount is the sum of chooseNum × app_price over checked items. notEnough is the part of that
	 * sum from items whose attend_shipping_start_amount is false, so amount - notEnough is what
	 * counts toward the minimum order amount.
	 */
	private double amount = 0, // 总价
			notEnough = 0;// 未到起送金额

	private int orderNum = 0; // 总订单数量

	/**
	 * reCheck is set when the checkout button is tapped. The next initNum run that has a config
	 * consumes it, either continuing into check() or showing the close notice, and then clears it.
	 */
	private boolean isWaimai = true, // 记录是否从点菜 或外卖单跳入
			reCheck = false; // 判断是否再次点击

	private Dialog shopAlert,// 商家公告
			dialog;// 到店确认

	private AreaModel areaModel;// 地区信息
	private int from;// 来源标记, 为1时下单前先确认是否已到店
	private LocationUtil locationUtil;// 定位
	private GlobalModel globalModel; // 店家公告内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_car);
		// from defaults to 0 when the extra is absent; only the value 1 enables the arrival
		// confirmation dialog built in init().
		from = getIntent().getIntExtra("from", 0);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				isWaimai ? R.string.shopping_car : R.string.dining_car);
		// tableId is read before init(), so the dine-in fields and check() see the stored table.
		tableId = PrefController.loadParam("order_car", "table_id");
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController
				.getOrderCar();
		areaModel = PrefController.getArea();// 读取地区信息
		// Relies on a stored area that has a default entry; its shop_id becomes the shop sent with
		// takeaway checkouts.
		shopId = areaModel.getDefaultArea().shop_id;
		locationUtil = new LocationUtil(this);
		if (saveOrders != null) {
			// Lines with chooseNum 0 are dropped and the pruned list is written back to storage. A
			// null stored cart becomes an empty list, so the later loops need no null checks.
			List<Order> delList = new ArrayList<OrderListModel.Order>();
			for (Order order : saveOrders) {
				if (order.chooseNum == 0) {
					delList.add(order);
				}
			}
			if (delList.size() != 0)
				saveOrders.removeAll(delList);
		} else {
			saveOrders = new ArrayList<OrderListModel.Order>();
		}
		if (isWaimai)
			PrefController.storageShoppingCar(saveOrders);
		else
			PrefController.storageOrderCar(saveOrders);
		// Views must be bound before location updates start, because the type 4 reply writes to
		// them.
		init();
		locationUtil.startGetLocation();
		// An empty cart hides the whole cart layout and skips the sync. Otherwise the list adapter
		// is only built once the type 2 reply arrives.
		if (saveOrders.size() == 0) {
			llCar.setVisibility(View.GONE);
		} else {
			getResponse();
		}
	}

	public void update() {
		// 列表各行改的就是 saveOrders 本身（含勾选），不再从存储另读一份，否则勾选不计入合计
		initNum();// 计算数量与价格
	}

	/** 获取服务器数据与本地数据对比 */
	private void getResponse() {
		// Joins ids with commas and no trailing comma; for example, ids 11, 12 and 13 give
		// "11,12,13".
		String productIds = "";
		for (int i = 0; i < saveOrders.size(); i++) {
			productIds += saveOrders.get(i).product_sku_id;
			if (i < saveOrders.size() - 1) {
				productIds += ",";
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("product_sku_ids", productIds);
		// The reply is handled as type 2 in processData, which refreshes each matching item and
		// builds the adapter.
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/10013/api/1.4/cart/items", map, OrderCarActivity.this,
				2);
	}

	/** 发送请求 */
	private void sendRequest() {
		// Without a logged-in account nothing is sent; the login screen opens, and a successful
		// login re-runs check() through onActivityResult.
		if (PrefController.getAccount() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("customer_id", PrefController.getAccount().getCustomer_id());
			// Dine-in orders carry the table, meal, head count and comment, while takeaway orders
			// carry the stored order_id and the shop.
			if (!isWaimai) {
				map.put("table_id", tableId);
				map.put("meal_id",
						PrefController.loadParam("order_car", "meal_id"));
				map.put("people_count", etPersionNumber.getText().toString());
				map.put("comment", etComment.getText().toString());
			} else {
				map.put("order_id",
						PrefController.loadParam("Waimai", "order_id"));
				map.put("shop_id", shopId);
			}

			// Only checked items are sent. Each id and quantity gets a trailing comma, and the
			// final comma is then cut off, so checked items 11×2 and 12×1 give ids "11,12" and
			// quantities "2,1" in matching order. With nothing checked, both strings stay empty.
			String productArr = "", quantityArr = "";
			for (int i = 0; i < saveOrders.size(); i++) {
				Order commitOrder = saveOrders.get(i);
				if (commitOrder.isCheck) {
					productArr += saveOrders.get(i).product_sku_id + ",";
					quantityArr += saveOrders.get(i).chooseNum + ",";
				}
			}
			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0,
						productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0,
						quantityArr.lastIndexOf(","));
			}
			map.put("product_sku_ids", productArr);
			map.put("quantity", quantityArr);
			// The endpoint depends on isWaimai, and the reply arrives as type 1.
			HttpRequestClient
					.doPost(
							this,
							isWaimai ? "http://www.shop-api.example/10013/api/1.4/customers/takeaway-orders/checkout"
									: "http://www.shop-api.example/10013/api/1.4/meals/orders", map,
							OrderCarActivity.this, 1);
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}
	}

	/** 初始化数据 */
	private void init() {
		// 来源为1时下单前先确认是否已到店
		if (from == 1) {
			// This dialog exists only when from is 1. Its confirm button sends the order and
			// closes it, and sendOrder and check() show it instead of calling sendRequest
			// directly.
			dialog = Utils
					.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
			dialog.findViewById(R.id.btnRight).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendRequest();
							dialog.dismiss();
						}
					});
		}
		llCar = (LinearLayout) findViewById(R.id.llCar);
		llNotWaimai = (LinearLayout) findViewById(R.id.llNotWaimai);
		llEdit = (LinearLayout) findViewById(R.id.llEdit);
		tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);
		tvAmout = (TextView) findViewById(R.id.tvAmout);

		tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);

		tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);

		tvAll = (TextView) findViewById(R.id.tvAll);
		tvGoClearing = (TextView) findViewById(R.id.tvGoClearing);
		tvCarComment = (TextView) findViewById(R.id.tvCarComment);
		etPersionNumber = (EditText) findViewById(R.id.etPersionNumber);
		etComment = (EditText) findViewById(R.id.etComment);
		llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
		lvOrderCar = (ListView) findViewById(R.id.lvOrderCar);
		cbCheckAll = (CheckBox) findViewById(R.id.cbCheckAll);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvShopClosed = (TextView) findViewById(R.id.tvShopClosed);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);
		// Clicks go to onClick below, where tvGetOrder starts a location refresh before checkout.
		tvGetOrder.setOnClickListener(this);
		if (isWaimai) {
			tvCarComment.setText(getString(R.string.there_is_nothing_in_shopping_car));
		} else {
			tvCarComment.setText(getString(R.string.there_is_nothing_in_dinner_car));
		}
		etPersionNumber.setOnKeyListener(onKeyListener);
		etComment.setOnKeyListener(onKeyListener);
		// Takeaway mode hides the dine-in fields and shows select-all. The box starts checked only
		// when every item is already checked, and an empty cart counts as all checked.
		if (isWaimai) {
			llNotWaimai.setVisibility(View.GONE);
			llEdit.setVisibility(View.GONE);
			cbCheckAll.setVisibility(View.VISIBLE);
			tvAll.setVisibility(View.VISIBLE);
			tvGoClearing.setText(ResLoader.getString(R.string.settle_accounts));
			// 计算全选按钮状态
			boolean checkAll = true;
			for (Order save : saveOrders) {
				if (!save.isCheck) {
					checkAll = false;
					break;
				}
			}
			cbCheckAll.setChecked(checkAll);
			cbCheckAll.setOnClickListener(this);
		} else {
			// Dine-in mode restores the head count and table name saved after the last successful
			// meal order.
			etPersionNumber.setText(PrefController.loadParam("order_car",
					"pcount"));
			tvTabNumber.setText(PrefController.loadParam("order_car",
					"table_name"));
		}
		lvOrderCar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		llGetOrder.setOnClickListener(this);
		// Reads the cached config for the default shop. Any failure leaves globalModel null, and
		// the totals then wait for the type 4 reply.
		try {
			globalModel = Utils.globalDBManager.getGlobalResponse(areaModel
					.getDefaultArea().shop_id);// 获取全局参数值
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}
		if (globalModel != null) {
			// Shop flags are strings compared against "true" and "false".
			if (globalModel.getIs_closed().equals("true")) {
				tvShopClosed.setVisibility(View.VISIBLE);
			} else {
				tvShopClosed.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
				tvTips.setText(globalModel.getGlobal_notice());
			} else {
				tvTips.setText("暂无提示");
			}
			initNum();// 计算数量与价格
		}
	}

	/** 计算数量与价格设置状态 */
	private void initNum() {
		// Totals are rebuilt from zero on every call, so callers may run it after any change
		// without double counting.
		orderNum = 0;
		amount = notEnough = 0;
		if (saveOrders.size() != 0) {
			for (Order order : saveOrders) {
				if (order.isCheck) {
					amount = ArithUtil.add(amount,
							ArithUtil.mul(order.chooseNum,
									Double.parseDouble(order.app_price)));
					orderNum += order.chooseNum;
					if (!order.attend_shipping_start_amount) {
						notEnough = ArithUtil
								.add(notEnough,
										ArithUtil.mul(order.chooseNum,
												Double
														.parseDouble(order.app_price)));
					}
				}
			}
		}

		tvCarNum.setText(orderNum + "");
		tvAmount.setText(amount + "");
		if (globalModel == null)
			return;// 店家配置未到：起送与结算按钮等定位后的 global-configs 回复（case 4）再算
		// startAmount stays 0 if the cached config cannot be read or parsed, and then any total
		// qualifies.
		double startAmount = 0;
		try {
			startAmount = Double
					.parseDouble(Utils.globalDBManager.getGlobalResponse(
							PrefController.getArea().getDefaultArea().shop_id)
							.getShipping_start_amount());// 读取起送价数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only amount - notEnough counts toward the minimum, and the shortfall shown is
		// startAmount - amount + notEnough. For example, amount 50, notEnough 10 and startAmount
		// 60 give 40 < 60 and show 20 still needed. The button is disabled, and it is labelled as
		// resting only when the shop is both closed and not orderable.
		if (amount - notEnough < startAmount) {
			tvDetailContent.setText("还差￥"
					+ ArithUtil.add(ArithUtil.sub(startAmount, amount),
							notEnough) + "起送");
			tvGetOrder.setBackgroundResource(R.color.B2);
			tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
			if (globalModel.getIs_closed().equals("true")
					&& globalModel.getIs_orderable().equals("false")) {
				tvGetOrder.setText("商家休息");
			}
			tvGetOrder.setEnabled(false);
		} else {
			tvDetailContent.setText("");
			if (globalModel.getIs_closed().equals("false")
					|| (globalModel.getIs_closed().equals("true") && globalModel
							.getIs_orderable().equals("true"))) {// 店铺开门或更新后店铺关门但可预约
				tvGetOrder.setBackgroundResource(R.color.shaxian_text_color);
				tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
				tvGetOrder.setEnabled(true);
				// A pending tap continues into check() once a fresh config has arrived. When the
				// shop is closed but orderable, the close notice is shown first and check() runs
				// on acknowledgement. The button is disabled while this proceeds.
				if (reCheck) {
					reCheck = false;
					if (amount - notEnough < startAmount) {// 店家提高起送金额
						Toast.makeText(this, "商家起送价格有变", Toast.LENGTH_SHORT).show();
					} else {
						tvGetOrder.setEnabled(false);
						if (globalModel.getIs_closed().equals("true")) {
							shopAlert = Utils.createShopCloseDialog(this,
									globalModel.getClose_notice());
							shopAlert.findViewById(R.id.btnIKnow)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											check();
											shopAlert.dismiss();
										}
									});
							shopAlert.show();
						} else {
							check();
						}
					}
				}
			} else {// 店铺关门
				// Closed and not orderable: checkout stays disabled, and a pending tap only shows
				// the close notice.
				tvGetOrder.setBackgroundResource(R.color.B2);
				tvGetOrder.setText("商家休息");
				tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
				tvGetOrder.setEnabled(false);
				if (reCheck) {// 店铺关门状态只能提示商家公告
					Toast.makeText(this, globalModel.getClose_notice(),
							Toast.LENGTH_SHORT).show();
					reCheck = false;
				}
			}
		}

	}

	// 购物车条目变化时的回调
	@Override
	public void refreshableView(int num, double price, Order order) {
		// num and price are deltas applied to the shown totals at once. The select-all box is then
		// recomputed, and initNum rebuilds every total from saveOrders.
		orderNum += num;
		amount = ArithUtil.add(amount, price);
		tvCarNum.setText(orderNum + "");
		tvAmount.setText(amount + "");
		if (isWaimai) {
			boolean checkAll = true;
			for (Order save : saveOrders) {
				if (!save.isCheck) {
					checkAll = false;
					break;
				}
			}
			cbCheckAll.setChecked(checkAll);
		}

		// An emptied cart hides the cart layout.
		if (saveOrders.size() == 0)
			llCar.setVisibility(View.GONE);
		initNum();// 计算数量与价格
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llGetOrder:
			// The llGetOrder path checks straight away with the current totals and config.
			check();
			break;
		case R.id.tvGetOrder:
			// tvGetOrder does not check directly. It marks reCheck and restarts location, so the
			// new type 4 config reply runs initNum, which then continues the checkout.
			reCheck = true;
			tvGetOrder.setEnabled(false);
			locationUtil.unRegisterListener();// 停止监听
			locationUtil.startGetLocation();// 开启监听
			break;
		case R.id.cbCheckAll:
			// Copies the box state to every item, then recomputes the totals and redraws the rows
			// if the list exists.
			for (Order order : saveOrders) {
				if (cbCheckAll.isChecked()) {
					order.isCheck = true;
				} else {
					order.isCheck = false;
				}
			}
			initNum();// 计算数量与价格
			if (adapter != null)// 购物车同步回复前列表还没建
				adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * When the shop is closed, shows the close notice and goes on to check() on acknowledgement
	 * only if the shop is orderable. An open shop checks immediately.
	 */
	private void getOrder() {
		if (globalModel.getIs_closed().equals("true")) {
			shopAlert = Utils.createShopCloseDialog(this,
					globalModel.getClose_notice());
			shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (globalModel.getIs_closed().equals("false")
									|| (globalModel.getIs_closed().equals(
											"true") && globalModel
											.getIs_orderable().equals("true"))) {
								check();
							}
							shopAlert.dismiss();
						}
					});
			shopAlert.show();
		} else {
			check();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. The scan text "000" opens shop selection. A scan
		// under the API base that targets the tables path is posted as type 0 to look up the
		// table, and any other text only shows a toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == ActivityIntegrator.REQUEST_CODE) {// 扫描二维码后的返回
				String urlData = data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivityForResult(new Intent(this,
							ShopListActivity.class)
							.putExtra("isWaimai", isWaimai), 10001);
				} else if (urlData.startsWith("http://www.shop-api.example/10013/api/1.4/")) {
					if (urlData.startsWith("http://www.shop-api.example/10013/api/1.4/shops/tables")) {
						HttpRequestClient.doPost(this, urlData,
								null, OrderCarActivity.this, 0);
					} else {
						Toast.makeText(this, "您扫描的二维码有误 :(", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "不知道您扫描的是神马呀 :(", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (requestCode == 10001) {
				// Shop selection returns shop_id and table_id, and the order is then sent without
				// re-running check().
				shopId = data.getStringExtra("shop_id");
				tableId = data.getStringExtra("table_id");
				sendRequest();
			} else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
				// After a successful login, check() runs again so the checkout continues.
				check();
			} else if (requestCode == 123) {
				// Request code 123 comes from the takeaway order page opened in the type 1 reply;
				// its OK result finishes this screen with OK as well.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/** 发送点餐指令到服务器 */
	private void sendOrder(final String tableId, String tableName) {
		// Stores the table id from the scan reply, then either shows the arrival dialog (from ==
		// 1) or sends the order at once.
		this.tableId = tableId;
		if (from == 1) {
			dialog.show();
		} else
			sendRequest();
	}

	/** 判断检测是否满足条件 */
	private void check() {
		// Checks run in order: a non-zero quantity, then login, then a shop (takeaway) or a table
		// or stored meal (dine-in), and finally the optional arrival dialog before sendRequest.
		// With orderNum 0 nothing happens.
		if (orderNum != 0)
			if (PrefController.getAccount() == null) {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(this, LoginActivity.class),
						LoginActivity.LOGIN_REQUESTCODE);
			} else {
				if (isWaimai) {
					if (StringUtils.isEmpty(shopId)) {
						startActivityForResult(new Intent(this,
								ShopListActivity.class).putExtra("isWaimai",
								isWaimai), 10001);
					} else {
						if (from == 1) {
							dialog.show();
						} else
							sendRequest();
					}
				} else {
					// Dine-in needs a table id or an existing meal id. With neither, a QR scan
					// starts, and its result comes back through onActivityResult.
					if ((StringUtils.isEmpty(tableId) && StringUtils.isEmpty(PrefController.loadParam(
							"order_car", "meal_id")))) {/* 如果无table id */
						ActivityIntegrator integrator = new ActivityIntegrator(
								this);
						integrator.initiateScan();
					} else {
						if (from == 1) {
							dialog.show();
						} else
							sendRequest();
					}
				}
			}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T result, boolean success, int type) {
		// Each reply is converted to JSON and dispatched on the type passed to doPost. A null
		// conversion skips the case, and JSON errors are only printed.
		final JSONObject response = Utils.toJson(result);
		switch (type) {
		case 0:
			if (response != null) {
				try {
					// If the table has unpaid meals, the user is asked whether to join. Confirming
					// stores that meal_id and sends the order, and declining clears tableId.
					// Otherwise the table is used directly.
					if (response.getBoolean("has_unpaid_meals")) {
						final Dialog dialog = Utils
								.createTwoBtnDiolog(
										this,
										response.getString("table_name")
												+ "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
						dialog.findViewById(R.id.btnRight)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											PrefController
													.sharedPref("order_car")
													.edit()
													.putString(
															"meal_id",
															response.getString("meal_id"))
													.commit();
											sendOrder(
													response.getString("table_id"),
													response.getString("table_name"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
						dialog.findViewById(R.id.btnLeft).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										tableId = "";
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						sendOrder(response.getString("table_id"),
								response.getString("table_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					// A takeaway success stores the order id and opens the next page with request
					// code 123. A dine-in success saves meal, shop, table and head count for the
					// next visit, clears the order cart and finishes.
					if (response.getBoolean("success")) {
						if (isWaimai) {
							PrefController
									.sharedPref("Waimai")
									.edit()
									.putString("order_id",
											response.getString("order_id")).commit();
							Intent intent = new Intent();
							intent.putExtra("order_id",
									response.getString("order_id"));
							intent.putExtra("from", from);
							Jump2Page.startActivity("7-6-2", this, intent, true,
									123);
						} else {
							PrefController
									.sharedPref("order_car")
									.edit()
									.putString("meal_id",
											response.getString("meal_id"))
									.putString("shop_name",
											response.getString("shop_name"))
									.putString("table_name",
											response.getString("table_name"))
									.putString("table_id", tableId)
									.putString("pcount",
											etPersionNumber.getText().toString())
									.commit();
							PrefController.clearOrderCar();// 删除点餐信息
							Intent intent = new Intent();
							intent.putExtra("order_id",
									response.getString("meal_id"));
							intent.putExtra("from", from);
							Jump2Page.startActivity("7-6-3", this, intent,
									false, 0);
							finish();
						}
					} else {
						// An already-paid meal clears the table and all order_car preferences,
						// including meal_id, so the next submit carries no meal and starts a new
						// one.
						if (response.getString("error_code").equals(
								"MEAL_ALREADY_PAID")) {
							Toast.makeText(
									this,
									response.getString("error_message")
											+ "\n再次点击下单将生成新的订单！",
									Toast.LENGTH_SHORT).show();
							tableId = "";
							tvTabNumber.setText("");
							PrefController.sharedPref("order_car").edit()
									.clear().commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 2:
			if (response != null) {
				try {
					// Each server entry overwrites the price, stock and display fields of the
					// first local item with the same product_sku_id. Items the server leaves out
					// keep their stored values.
					JSONArray array = response.getJSONArray("addObj");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						for (Order order : saveOrders) {
							if (order.product_sku_id.equals(obj
									.getString("product_sku_id"))) {
								order.app_price = obj.getString("price");
								order.sold_out = obj.getString("sold_out");
								order.image_url = obj.getString("image_url");
								order.name = obj.getString("name");
								order.product_sku_name = obj
										.getString("product_sku_name");
								order.attend_credit = obj
										.getBoolean("attend_credit");
								order.attend_shipping_start_amount = obj
										.getBoolean("attend_shipping_start_amount");
								break;
							}
						}
					}
					// 售完的商品在此移出购物车，再建列表、算合计（列表绑定时再删，那一行会留在屏上）
					List<Order> soldOut = new ArrayList<Order>();
					for (Order order : saveOrders) {
						if ("true".equals(order.sold_out)) {
							soldOut.add(order);
						}
					}
					saveOrders.removeAll(soldOut);

					if (isWaimai) {
						PrefController.storageShoppingCar(saveOrders);
					} else {
						PrefController.storageOrderCar(saveOrders);// 与最新产品信息同步存储
					}
					// The adapter gets the same pruned and refreshed list, and the totals are then
					// recomputed from it.
					adapter = new OrderCarAdapter(this, saveOrders, isWaimai);
					lvOrderCar.setAdapter(adapter);
					initNum();// 计算数量与价格
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 3:
			if (response != null) {
				try {
					// A closed shop opens ShopClosedActivity and finishes this screen, while an
					// open one continues to check().
					if (response.getBoolean("is_open")) {
						check();
					} else {
						startActivity(new Intent(this,
								ShopClosedActivity.class));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (response != null) {
				try {
					// Caches the config per shop so init() can read it on the next open. It then
					// applies the closed state, the notice and the checkout button before initNum
					// recomputes the minimum-amount state.
					Utils.globalDBManager.add(response.toString(), areaModel.getDefaultArea().shop_id);// 存储该商家的信息
					globalModel = new Gson().fromJson(response.toString(),
							GlobalModel.class);// 获取全局参数值
					if (globalModel.getIs_closed().equals("true")) {
						tvShopClosed.setVisibility(View.VISIBLE);
					} else {
						tvShopClosed.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
						tvTips.setText(globalModel.getGlobal_notice());
					} else {
						tvTips.setText("暂无提示");
					}
					if (globalModel.getIs_closed().equals("false")
							|| (globalModel.getIs_closed().equals("true") && globalModel
									.getIs_orderable().equals("true"))) {// 店铺开门或更新后店铺关门但可预约
						tvGetOrder.setBackgroundResource(R.color.shaxian_text_color);
						// Resets the label, since earlier passes may have set it to the resting
						// text.
						tvGetOrder.setText(getString(R.string.jiesuan));
						tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
						tvGetOrder.setEnabled(true);
					} else {// 店铺关门
						tvGetOrder.setBackgroundResource(R.color.B2);
						tvGetOrder.setText("商家休息");
						tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
						tvGetOrder.setEnabled(false);
						if (reCheck) {
							Toast.makeText(this,
									globalModel.getClose_notice(),
									Toast.LENGTH_SHORT).show();
						}
					}
					initNum();// 计算数量与价格
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		// Only the order submission (type 1) re-enables the checkout button when its request
		// finishes.
		if (type == 1) {
			tvGetOrder.setEnabled(true);
		}
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
	}

	@Override
	public void locationCallBack(double longitude, double latitude) {
		/* 根据位置更新店铺全局配置 */
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/10013/api/1.4/global-configs",
				map, OrderCarActivity.this, 4);
	}
}
