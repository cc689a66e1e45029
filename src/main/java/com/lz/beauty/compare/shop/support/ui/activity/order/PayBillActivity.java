/*
 * Loads the unpaid bill for a meal order, lists its items and totals, and completes payment by
 * Alipay, WeChat Pay or cash. getResponse posts a checkout request (type 0), and its reply builds
 * the rows and enables the pay row. A radio button sets payType; tapping the pay row then starts
 * the AliPay helper, posts a WeChat prepare request (type 2) whose signed reply goes to the WeChat
 * API, or posts checkout-complete (type 1). Each success opens route 7-6-3 with an order id and,
 * unless isBuy, clears the order_car preferences.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel.Order;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel.Order.LineItem;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel.PaymentMethod;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayBillActivity extends BaseActivity {
	private PayBillModel payModel;
	private TextView tvTabNumber;
	private TextView tvAmout;
	private TextView tvAmoutPoint;
	private TextView tvGetOrderNumber;
	private LinearLayout llClearingList;
	private LinearLayout llGetOrder;
	
	private TextView tvDishName;
	private TextView tvNum;
	private TextView tvUnitPrice;
	
	private RadioButton rbAliPay;
	private RadioButton rbWeChat;
	private RadioButton rbCash;
	
	/**
	 * 1 Alipay, 2 WeChat, 3 cash; the starting 4 matches no branch in onClick, so the pay row does
	 * nothing until a radio button is clicked.
	 */
	private int payType = 4;
	
	/**
	 * mId is the raw meal_id extra; mealId, used by every request, falls back to the value saved
	 * in order_car when the extra is empty.
	 */
	private String mId;	
	private String mealId;
	/**
	 * Set only inside the Alipay callback; getOrder sends it as null unless that callback has run.
	 */
	private String transactionId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bill);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0,false,R.string.pay_the_bill);
		// Read before getResponse because the success and error paths check it to decide whether
		// to clear order_car.
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		init();
		getResponse();
	}
	
	private void init(){
		mId = getIntent().getStringExtra("meal_id");
		mealId = StringUtils.isEmpty( mId ) ? PrefController.loadParam("order_car", "meal_id"):mId;
		tvTabNumber = (TextView)findViewById(R.id.tvTabNumber);
		tvAmout = (TextView)findViewById(R.id.tvAmout);
		tvAmoutPoint = (TextView)findViewById(R.id.tvAmoutPoint);
		tvGetOrderNumber = (TextView)findViewById(R.id.tvGetOrderNumber);
		llClearingList = (LinearLayout)findViewById(R.id.llClearingList);
		llGetOrder = (LinearLayout)findViewById(R.id.llGetOrder);
		rbAliPay = (RadioButton)findViewById(R.id.rbAliPay);
		rbWeChat = (RadioButton)findViewById(R.id.rbWeChat);
		rbCash = (RadioButton)findViewById(R.id.rbCash);
		// Kept disabled until a checkout reply reports at least one line item.
		llGetOrder.setEnabled(false);
		rbAliPay.setOnClickListener(this);
		rbWeChat.setOnClickListener(this);
		rbCash.setOnClickListener(this);
		llGetOrder.setOnClickListener(this);
	}
	
	private void getResponse(){
		if( PrefController.getAccount()==null ){
			Toast.makeText(this,"请登录！",Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this,LoginActivity.class),LoginActivity.LOGIN_REQUESTCODE);
		}else{
			// With no meal id no request is sent, so the bill stays empty and the pay row stays
			// disabled.
			if( StringUtils.isEmpty( mealId ) ){
				Toast.makeText(this, "当前没有未支付的账单！", Toast.LENGTH_SHORT).show();
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount().getCustomer_id() );
				params.put("order_id", mealId );
				HttpRequestClient.doPost(this, "https://shop.example/10013/api/1.4/meals/checkout", params, this, 0);	
			}
					
		}

	}
		/**
		 * Raised once a WeChat reply is received, so onResume only acts on the global success flag
		 * for payments started here.
		 */
		private boolean isWeChatPay = false;
	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat outcome is read from the static Contants.wechatPaySuccess flag; resetting it
		// to false here makes each success handled once.
		if( isWeChatPay && Contants.wechatPaySuccess ){
			Contants.wechatPaySuccess = false;
			Intent i = new Intent();
			i.putExtra("order_id", mealId);
			i.putExtra("type", 2);
			
			Jump2Page.startActivity("7-6-3",this,i,false, 0);	
			
			if( !isBuy )PrefController.sharedPref("order_car").edit().clear().commit();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request is handled; cancelling login closes the bill.
		if( requestCode==LoginActivity.LOGIN_REQUESTCODE ){
			
			if( resultCode==RESULT_OK ){
				getResponse();
			}else{
				finish();			
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llGetOrder:        
			if(payType == 1){
				String purl = "";
				// The notify URL comes from the payment method with id 1; if none matches, an
				// empty string is passed to AliPay.
				for( PaymentMethod pay :  payModel.getPayment_methods()){
					if( pay.payment_method_id == 1){
						purl = pay.notify_url;
						break;
					}
				}
				// 支付宝
				new AliPay(this, payModel.getOrder().total, payModel.getOrder().order_id,  purl ,new PayCallBackInterface() {
					@Override
					public void payCallBack(boolean isSuccess, String transID) {
						// A non-empty transaction id counts as success even when isSuccess is
						// false.
						if(isSuccess || !StringUtils.isEmpty(transID) ){
							transactionId = transID;
							Intent i = new Intent();
							i.putExtra("order_id", mealId);
							i.putExtra("type", 2);							
							Jump2Page.startActivity("7-6-3",PayBillActivity.this,i,false, 0);							
							if( !isBuy )PrefController.sharedPref("order_car").edit().clear().commit();
							finish();	
						}
					}
				}).aliPay();
			}else if(payType == 2){
				// 微信
				Map<String, Object> params = new HashMap<String, Object>();
				// Only order_id is sent; the signed reply is handled as type 2 in processData.
				params.put("order_id", mealId );
				HttpRequestClient.doPost(this, "https://shop.example/10013/api/1.4/customers/meals/payments/wechat/prepare", params, this, 2);	
			}else if(payType == 3){
				// 现金
				getOrder();
			}
			break;
		case R.id.rbAliPay:
			payType = 1;			
			break;
		case R.id.rbWeChat:
			payType = 2;					
			break;
		case R.id.rbCash:
			payType = 3;					
			break;
		default:
			break;
		}
	}
	
	private void getOrder(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id() );
		params.put("order_id", mealId );
		params.put("transaction_id", transactionId );
		// getOrder is only called from the cash branch, so payType is 3 here.
		params.put("payment_method_id", payType );
		HttpRequestClient.doPost(this, "https://shop.example/10013/api/1.4/meals/checkout-complete", params, this, 1);
	}
	/**
	 * When false, every successful payment and the checkout error path clear the order_car
	 * preferences; when true they are kept.
	 */
	private boolean isBuy;

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	@Override
	public <T> void processData(T result, boolean success, int type) {
		JSONObject obj = Utils.toJson(result);
		switch (type) {
		case 0:
			if(obj!=null){
				try {
					payModel = new Gson().fromJson(obj.toString(), PayBillModel.class);
					Order order = payModel.getOrder();
					tvTabNumber.setText(order.table_name);
					tvAmout.setText(order.total);
					tvGetOrderNumber.setText(order.line_items_count);
					// line_items_count is a string; a non-numeric value throws
					// NumberFormatException and falls into the outer catch, which shows the
					// server's error_message.
					if( Integer.parseInt(order.line_items_count)>0 ){
						llGetOrder.setEnabled(true);
						llGetOrder.setBackgroundColor(ResLoader.getColor(R.color.A1));
						// Each direct child is cast to TextView in its own try, so a child of
						// another type is skipped while the rest are still recoloured.
						for( int i = 0; i < llGetOrder.getChildCount(); i++){
							try {
								((TextView)llGetOrder.getChildAt(i)).setTextColor(ResLoader.getColor(R.color.E));								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}				
					List<LineItem> items = order.line_items;
					// One pay_bill_item row per line item with name, quantity and unit price; the
					// tv fields are just reused as references to the row being filled.
					for( LineItem item : items ){
						View view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
						tvDishName = (TextView)view.findViewById(R.id.tvDishName);
						tvNum = (TextView)view.findViewById(R.id.tvNum);
						tvUnitPrice = (TextView)view.findViewById(R.id.tvUnitPrice);					
						tvDishName.setText(item.product_name);
						tvNum.setText(item.quantity+"");
						tvUnitPrice.setText(item.price);
						llClearingList.addView(view);					
					}
					//分割线
					View v = new View(this);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,1);
					lp.setMargins(0, Utils.dip2px(12), 0, 0);
					v.setLayoutParams(lp);
					v.setBackgroundColor(ResLoader.getColor(R.color.B2));				
					llClearingList.addView(v);

					View view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
					tvDishName = (TextView)view.findViewById(R.id.tvDishName);
					tvNum = (TextView)view.findViewById(R.id.tvNum);
					tvUnitPrice = (TextView)view.findViewById(R.id.tvUnitPrice);
					
					view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
					// Summary rows reuse the item layout with the number column hidden; replace
					// strips the trailing colon and currency sign from the shared label text.
					tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
					tvNum.setText(null);
					tvUnitPrice.setText(getString(R.string.rmb)+order.original_total+"");
					tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));
					llClearingList.addView(view);
					
					view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
					tvDishName = (TextView)view.findViewById(R.id.tvDishName);
					tvNum = (TextView)view.findViewById(R.id.tvNum);
					tvUnitPrice = (TextView)view.findViewById(R.id.tvUnitPrice);
					view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
					
					tvDishName.setText(getString(R.string.red_packet).replace("：-", ""));
					tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
					tvNum.setText(null);
					// The credit total is shown as a deduction: a minus sign, then the rmb string,
					// then credit_total as received.
					tvUnitPrice.setText( "-"+getString(R.string.rmb)+order.credit_total+"");
					tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
					llClearingList.addView(view);
					
					// A price-change row is added only when the server sets total_updated, showing
					// total_updated_diff unformatted.
					if( order.total_updated ){
						view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
						tvDishName = (TextView)view.findViewById(R.id.tvDishName);
						tvNum = (TextView)view.findViewById(R.id.tvNum);
						tvUnitPrice = (TextView)view.findViewById(R.id.tvUnitPrice);
						view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
						
						tvDishName.setText("改价");
						tvDishName.setTextColor(ResLoader.getColor(R.color.blue));
						tvNum.setText(null);
						tvUnitPrice.setText(order.total_updated_diff);	
						tvUnitPrice.setTextColor(ResLoader.getColor(R.color.blue));
						llClearingList.addView(view);
						
					}						
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// Any failure while parsing or building the bill is treated as an unusable
						// bill: order_car is cleared unless isBuy, and error_message is shown; if
						// that field is missing, the inner catch swallows it.
						if( !isBuy )PrefController.sharedPref("order_car").edit().clear().commit();
						Toast.makeText(this, obj.getString("error_message"), Toast.LENGTH_SHORT).show();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			
			break;
		case 1:
			if(obj!=null){
				try {
					// getString turns a JSON boolean into text, so both true and "true" pass this
					// check.
					if(obj.getString("success").equals("true")){
						Toast.makeText(this,"提交成功！",Toast.LENGTH_SHORT).show();
						if( !isBuy )PrefController.sharedPref("order_car").edit().clear().commit();
						Intent i = new Intent();
						// The result page gets the order_id from this reply, not mealId.
						i.putExtra("order_id", obj.getString( "order_id" ) );
						i.putExtra("type", 2);
						Jump2Page.startActivity("7-6-3",this,i,false, 0);
						finish();
					}else{
						Toast.makeText(this,"提交失败！",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if(obj!=null){
				try {
					// Set before the fields are read, so even if one is missing and the catch
					// runs, onResume still watches the global success flag.
					isWeChatPay = true;
					PayReq req = new PayReq();
					req.appId = obj.getString("appid");
					req.partnerId = obj.getString("partnerid");
					req.prepayId = obj.getString("prepayid");
					req.packageValue = obj.getString("package");
					req.nonceStr = obj.getString("noncestr");
					req.timeStamp = obj.getString("timestamp");
					req.sign = obj.getString("sign");
					// The server's signed fields go unchanged into the PayReq, and the result
					// comes back later through onResume.
					BeautyApplication.getIWXAPI().sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "暂时无法使用微信支付", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "暂时无法使用微信支付", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
