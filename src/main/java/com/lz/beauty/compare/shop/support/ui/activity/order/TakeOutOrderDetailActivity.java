/*
 * Shows one takeaway order's details and the actions the order allows. onCreate builds a list with
 * a header (order info) and a footer (price breakdown), then requests the details. Every HTTP
 * reply comes back through processData, which branches on the request's type code: 0 for details,
 * 1 for confirming receipt, 2 for removal, 3 for cancelling and 4 for a refund. The details reply
 * sets model, fills the views and calls initButton, which records buttonType; onClick then reads
 * buttonType to decide what each button does. Confirm, cancel and refund replies reload the
 * details on success, while a successful removal closes the screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖订单详情
 */
public class TakeOutOrderDetailActivity extends BaseActivity {
	/**
	 * 列表
	 */
	private ListView lvFoodOrderDetail;
	/**
	 * 表头
	 */
	private TextView tvStatus, tvOrderNum, tvOrderDate, tvPayType, tvName,
			tvPhone, tvLeaveMsg, tvAddress;
	/**
	 * 表尾
	 */
	private LinearLayout llClearingList;

	/**
	 * Shows the line-item count from the details reply, as in "共3件".
	 */
	private TextView tvAllNum;
	/**
	 * Shows the order total string from the details reply, as given.
	 */
	private TextView tvCommodityAmount;
	/**
	 * Holds all order action buttons; initButton hides it when the order allows no action.
	 */
	private RelativeLayout rlButtons;
	/**
	 * btnOne is used when only one action applies, and btnLeft/btnRight when two apply; what each
	 * one does depends on buttonType.
	 */
	private Button btnOne, btnLeft, btnRight;
	private LinearLayout llTwoBtn;

	/**
	 * The footer is inflated once. Its llClearingList is emptied and rebuilt on every details
	 * reply.
	 */
	private View foot;
	/**
	 * 适配器
	 */
	private FoodOrderDetailAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so clearing and refilling it and then
	 * calling notifyDataSetChanged updates the rows.
	 */
	private List<FoodOrderDetailModel.LineItem> list;
	/**
	 * Stays null until the first details reply is parsed; onClick checks it before dialing.
	 */
	private FoodOrderDetailModel model;
	/**
	 * 是否刷新
	 */
	private boolean onRefresh = false;
	/**
	 * Pull-to-refresh wrapper around the list; its refresh indicator is ended through
	 * finishRefreshing once onRefresh is set.
	 */
	private RefreshableView refreshableView;
	/**
	 * Created during field initialisation, so it posts to the thread that constructs the activity,
	 * normally the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before getResponse, because processData writes into the views that init
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_out_order_detail);
		initActionBar(R.drawable.xt_ico44, true,
				R.drawable.xt_ico22b, true, 0, false,
				R.string.take_out_order_status);
		// Clicks on the action bar's right view dial the shop's phone in onClick.
		actionRight.setOnClickListener(this);
		init();
		getResponse(true);
	}

	private void init() {
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		// Pulling down marks onRefresh so that processData or onFinish ends the indicator. The
		// reload is posted through handler onto that thread's queue instead of being called
		// inline.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse(false);
					}
				});
			}
		});

		lvFoodOrderDetail = (ListView) findViewById(R.id.lvFoodOrderDetail);
		tvAllNum = (TextView) findViewById(R.id.tvAllNum);
		tvCommodityAmount = (TextView) findViewById(R.id.tvCommodityAmount);
		rlButtons = (RelativeLayout) findViewById(R.id.rlButtons);
		btnOne = (Button) findViewById(R.id.btnOne);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		llTwoBtn = (LinearLayout) findViewById(R.id.llTwoBtn);

		btnOne.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// The header is inflated with no parent, so its text views are found on headerView itself,
		// not through the activity's findViewById.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.take_out_order_detail_header, null);
		tvStatus = (TextView) headerView.findViewById(R.id.tvStatus);
		tvOrderNum = (TextView) headerView.findViewById(R.id.tvOrderNum);
		tvOrderDate = (TextView) headerView.findViewById(R.id.tvOrderDate);
		tvPayType = (TextView) headerView.findViewById(R.id.tvPayType);
		tvName = (TextView) headerView.findViewById(R.id.tvName);
		tvPhone = (TextView) headerView.findViewById(R.id.tvPhone);
		tvLeaveMsg = (TextView) headerView.findViewById(R.id.tvLeaveMsg);
		tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);

		// The footer's clearing list receives the subtotal, shipping, credit and price-change rows
		// built in processData.
		foot = LayoutInflater.from(this).inflate(R.layout.order_msg, null);
		llClearingList = (LinearLayout) foot.findViewById(R.id.llClearingList);

		list = new ArrayList<FoodOrderDetailModel.LineItem>();
		adapter = new FoodOrderDetailAdapter(this, list, true);

		// Header and footer are added before setAdapter, which some older platform versions
		// require for addHeaderView.
		lvFoodOrderDetail.addHeaderView(headerView);
		lvFoodOrderDetail.addFooterView(foot);
		lvFoodOrderDetail.setAdapter(adapter);
	}

	/** 请求订单详情，未登录时先跳转登录 */
	private void getResponse(boolean flag) {
		// With no stored account the login screen opens instead, and onActivityResult either
		// reloads or closes this screen.
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount()
					.getCustomer_id());
			// The order id always comes from the launching intent's "order_id" extra; every
			// request in this class reuses it.
			params.put("order_id", getIntent().getStringExtra("order_id"));
			// Type code 0 sends the reply to the details branch of processData.
			HttpRequestClient.doPost(this,
					"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/details",
					params, this, 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login reloads the details; any other result closes the screen, because no
		// request can be made without an account.
		if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
			if (resultCode == RESULT_OK)
				getResponse(false);
			else
				finish();
		} else if (requestCode == 1001) {
			// 1001 is the request code used when opening ConfirmOrderActivity for payment. The
			// details are reloaded on return whatever the result code.
			getResponse(false);
		}
	}

	/** 按钮类型：0 申请退款/删除订单，1 付款/取消订单，2 确认收货/查看进度，3 删除订单，4 申请退款 */
	private int buttonType = -1;

	/**
	 * 按钮显示判断
	 * */
	private void initButton(boolean removable, boolean trackable,
			boolean payable, boolean cancellable, boolean approvable,
			boolean refundable) {
		// Pairs are checked before single actions, and the first match wins. Example:
		// removable=true, refundable=false, payable=true, cancellable=true fails the first test
		// and matches the second, so the screen shows pay/cancel (type 1) and removal is not
		// offered.
		if (removable && refundable) {
			rlButtons.setVisibility(View.VISIBLE);
			btnOne.setVisibility(View.GONE);
			llTwoBtn.setVisibility(View.VISIBLE);
			btnLeft.setText("申请退款");
			btnRight.setText("删除订单");
			buttonType = 0;
		} else if (payable && cancellable) {
			rlButtons.setVisibility(View.VISIBLE);
			btnOne.setVisibility(View.GONE);
			llTwoBtn.setVisibility(View.VISIBLE);
			btnLeft.setText("付款");
			btnRight.setText("取消订单");
			buttonType = 1;
		} else if (approvable && trackable) {
			rlButtons.setVisibility(View.VISIBLE);
			btnOne.setVisibility(View.GONE);
			llTwoBtn.setVisibility(View.VISIBLE);
			btnLeft.setText("确认收货");
			btnRight.setText("查看进度");
			buttonType = 2;
		} else if (removable) {
			rlButtons.setVisibility(View.VISIBLE);
			btnOne.setVisibility(View.VISIBLE);
			llTwoBtn.setVisibility(View.GONE);
			btnOne.setText("删除订单");
			buttonType = 3;
		} else if (refundable) {
			rlButtons.setVisibility(View.VISIBLE);
			btnOne.setVisibility(View.VISIBLE);
			llTwoBtn.setVisibility(View.GONE);
			btnOne.setText("申请退款");
			buttonType = 4;
		} else {
			// buttonType keeps its previous value here, but all buttons are gone, so no click can
			// reach it.
			rlButtons.setVisibility(View.GONE);
			btnOne.setVisibility(View.GONE);
			llTwoBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:
			// 详情未加载完成时没有店铺电话
			if (model == null) {
				break;
			}
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Uri uri = Uri.parse("tel:" + model.getShop_phone());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.btnOne:
			// btnOne is visible only for types 3 and 4, so only those cases send a request.
			switch (buttonType) {
			case 3:
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("order_id", getIntent().getStringExtra("order_id"));
				HttpRequestClient.doPost(this,
						"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/remove",
						params, this, 2);
				break;
			case 4:
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params1.put("order_id", getIntent().getStringExtra("order_id"));
				HttpRequestClient.doPost(this,
						"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/apply-refund",
						params1, this, 4);
				break;
			default:
				break;
			}
			break;
		case R.id.btnLeft:
			switch (buttonType) {
			case 0:
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("order_id", getIntent().getStringExtra("order_id"));
				HttpRequestClient.doPost(this,
						"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/apply-refund",
						params, this, 4);
				break;
			case 1:
				// 付款
				startActivityForResult(new Intent(this,
						ConfirmOrderActivity.class).putExtra("order_id",
						getIntent().getStringExtra("order_id")), 1001);
				break;
			case 2:
				// 确认收货
				final Dialog dialog = Utils.createTwoBtnDiolog(this,
						"确认收货？");
				dialog.findViewById(R.id.btnRight).setOnClickListener(
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Any exception while building or sending the request is logged,
								// so the dialog below is still dismissed.
								try {
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("customer_id", PrefController
											.getAccount().getCustomer_id());
									params.put("order_id", getIntent()
											.getStringExtra("order_id"));
									HttpRequestClient
											.doPost(
													TakeOutOrderDetailActivity.this,
													"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/approve-received",
													params,
													TakeOutOrderDetailActivity.this,
													1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
				dialog.show();
				break;
			default:
				break;
			}
			break;
		case R.id.btnRight:
			switch (buttonType) {
			case 0:
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("order_id", getIntent().getStringExtra("order_id"));
				// On the two-button layout the right button removes (type 0), cancels (type 1) or
				// opens the progress screen (type 2).
				HttpRequestClient.doPost(this,
						"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/remove",
						params, this, 2);
				break;
			case 1:
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params1.put("order_id", getIntent().getStringExtra("order_id"));
				HttpRequestClient.doPost(this,
						"https://api.shop.example/10013/api/1.4/customers/takeaway-orders/cancel",
						params1, this, 3);
				break;
			case 2:
				startActivity(new Intent(this, ScheduleInfoActivity.class)
						.putExtra("order_id",
								getIntent().getStringExtra("order_id")));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	/**
	 * 获取服务器返回的数据
	 * 
	 * @param result
	 *            服务器返回的数据,json数据
	 * @param success
	 *            请求是否成功
	 * @param type
	 *            请求返回数据的标识，用于多个请求在同一个方法中的判断处理
	 */
	@Override
	public <T> void processData(T result, boolean success, int type) {
		// A null data means no reply body could be used, and every branch then does nothing beyond
		// ending a refresh.
		JSONObject data = Utils.toJson(result);
		switch (type) {
		case 0:

			/** 刷新状态 */
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}

			if (data != null) {
				// Each details reply replaces model; the views and buttons below are all refreshed
				// from this new instance.
				model = new Gson().fromJson(data.toString(),
						FoodOrderDetailModel.class);

				tvCommodityAmount.setText(model.getTotal());
				tvAllNum.setText("共" + model.getLine_items_count() + "件");

				tvStatus.setText(model.getStatus());
				tvOrderNum.setText(model.getOrder_id());
				tvOrderDate.setText(model.getOrder_date());
				tvPayType.setText(model.getPayment_method());
				tvName.setText(model.getContact());
				tvPhone.setText(model.getPhone());
				tvLeaveMsg.setText(model.getComment());
				tvAddress.setText(model.getAddress());

				initButton(model.getRemovable(), model.getTrackable(),
						model.getPayable(), model.getCancellable(),
						model.getApprovable(), model.getRefundable());

				// Clearing first stops repeated loads or refreshes from stacking duplicate price
				// rows.
				llClearingList.removeAllViews();

				View view = LayoutInflater.from(this).inflate(
						R.layout.pay_bill_item, null);
				TextView tvDishName = (TextView) view
						.findViewById(R.id.tvDishName);
				TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
				TextView tvUnitPrice = (TextView) view
						.findViewById(R.id.tvUnitPrice);
				// INVISIBLE keeps the quantity column's space in the row while hiding it.
				view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

				// Removes the colon-and-yen suffix from the shared label so it reads as a plain
				// row title.
				tvDishName.setText(getString(R.string.all_amount).replace(
						"：￥", ""));
				tvNum.setText(null);
				tvUnitPrice.setText(getString(R.string.rmb)
						+ model.getSubtotal());
				tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));

				llClearingList.addView(view);

				view = LayoutInflater.from(this).inflate(
						R.layout.pay_bill_item, null);
				TextView tvDishName1 = (TextView) view
						.findViewById(R.id.tvDishName);
				TextView tvNum1 = (TextView) view.findViewById(R.id.tvNum);
				TextView tvUnitPrice1 = (TextView) view
						.findViewById(R.id.tvUnitPrice);
				view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

				tvDishName1.setText(getString(R.string.postage));
				tvDishName1.setTextColor(ResLoader.getColor(R.color.green));
				tvNum1.setText(null);
				// Shipping is shown with a leading "+", and the credit row below with a leading
				// "-".
				tvUnitPrice1.setText("+" + getString(R.string.rmb)
						+ model.getShipping_fee());
				tvUnitPrice1.setTextColor(ResLoader.getColor(R.color.green));

				llClearingList.addView(view);

				view = LayoutInflater.from(this).inflate(
						R.layout.pay_bill_item, null);
				TextView tvDishName2 = (TextView) view
						.findViewById(R.id.tvDishName);
				TextView tvNum2 = (TextView) view.findViewById(R.id.tvNum);
				TextView tvUnitPrice2 = (TextView) view
						.findViewById(R.id.tvUnitPrice);
				view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

				tvDishName2.setText(getString(R.string.red_packet).replace(
						"：-", ""));
				tvDishName2.setTextColor(ResLoader.getColor(R.color.A3));
				tvNum2.setText(null);
				// An empty credit total is shown as 0.0 instead of a bare currency label; for
				// example a null credit_total shows "-" plus the currency label plus "0.0".
				tvUnitPrice2.setText("-"
						+ getString(R.string.rmb)
						+ (StringUtils.isEmpty(model.getCredit_total()) ? "0.0"
								: model.getCredit_total()));
				tvUnitPrice2.setTextColor(ResLoader.getColor(R.color.A3));

				llClearingList.addView(view);

				// The price-change row is added only when the server reports a changed total. Its
				// diff text is shown exactly as received.
				if (model.isTotal_updated()) {
					view = LayoutInflater.from(this).inflate(
							R.layout.pay_bill_item, null);
					TextView tvDishName3 = (TextView) view
							.findViewById(R.id.tvDishName);
					TextView tvNum3 = (TextView) view.findViewById(R.id.tvNum);
					TextView tvUnitPrice3 = (TextView) view
							.findViewById(R.id.tvUnitPrice);
					view.findViewById(R.id.tvNumber).setVisibility(
							View.INVISIBLE);

					tvDishName3.setText("改价");
					tvDishName3.setTextColor(ResLoader.getColor(R.color.blue));
					tvNum3.setText(null);
					tvUnitPrice3.setText(model.getTotal_updated_diff());
					tvUnitPrice3.setTextColor(ResLoader.getColor(R.color.blue));

					llClearingList.addView(view);
				}

				// The line items are swapped in place in the list the adapter holds, then the
				// adapter is told to redraw.
				list.clear();
				list.addAll(model.getLine_items());
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (data != null) {
				try {
					// "success" is read as a string, so a boolean true in the JSON also matches
					// "true". A missing key throws JSONException, which is logged without any
					// toast.
					if (data.getString("success").equals("true")) {
						Toast.makeText(this, "交易成功！", Toast.LENGTH_SHORT).show();
						getResponse(false);
					} else {
						Toast.makeText(this, "交易失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (data != null) {
				try {
					if (data.getString("success").equals("true")) {
						Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
						// After a successful removal the screen closes instead of reloading.
						finish();
					} else {
						Toast.makeText(this, "删除失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (data != null) {
				try {
					if (data.getString("success").equals("true")) {
						Toast.makeText(this, "已申请退款！", Toast.LENGTH_SHORT).show();
						getResponse(false);
					} else {
						Toast.makeText(this, "申请退款失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (data != null) {
				try {
					if (data.getString("success").equals("true")) {
						Toast.makeText(this, "取消成功！", Toast.LENGTH_SHORT).show();
						getResponse(false);
					} else {
						Toast.makeText(this, "取消失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		try {
			/** 刷新状态 */
			if (onRefresh) {
				onRefresh = false;
				// The refresh state is cleared here too, so the indicator stops even when the
				// details branch never runs. The flag check makes this a no-op after processData
				// has already cleared it.
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
