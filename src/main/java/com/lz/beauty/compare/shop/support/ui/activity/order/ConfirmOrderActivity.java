/*
 * Shows a takeaway order for confirmation, lets the user choose a delivery address and a payment
 * method, then submits the order. Without a logged-in account it first opens LoginActivity and
 * retries once login succeeds. The confirm request (type 0) fills in the totals, the payment rows,
 * the line items and a prefilled address. Tapping llGetOrder branches on payType: the AliPay
 * helper pays first and submits from its callback; WeChat first requests prepay data (type 2),
 * hands a PayReq to the WeChat API and submits in onResume once the shared success flag is set;
 * the remaining handled types submit at once. The submit request (type 1) opens the order page,
 * may clear the cart and closes with RESULT_OK.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：确认订单的class <br>
 */
public class ConfirmOrderActivity extends BaseActivity {
    /**
     * Confirm response, kept so the pay path can read the order total and id and the notify_url of
     * payment method 1.
     */
    private PayBillModel payModel;
    private EditText etLeaveMsg;
    private LinearLayout llChooseLocation, llLocation, llClearingList, llGetOrder;
    private RadioGroup rgPaymentMethod;
    private TextView tvLocation, tvTabNumber, tvPhoneNum, tvLocationDetail, tvAmout, tvAmoutPoint, tvGetOrderNumber;
    /**
     * Delivery address for the order; submit is refused while it is empty. It is set either from
     * the order's prefilled address or from the picker's result.
     */
    private String addressId;
    // 支付类型
    private int payType = 3;
    /**
     * Read from the launching intent; when true, a successful submit leaves the shopping cart and
     * the "Waimai" preferences untouched.
     */
    private boolean isBuy;
    /**
     * Transaction id from the AliPay callback; getOrder sends it as is, so it is null unless that
     * callback has set it.
     */
    private String transactionId;
    /**
     * Set once the WeChat prepay reply has been sent on, so onResume treats the return to this
     * screen as the end of that payment.
     */
    private boolean isWeChatPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.confirm_order);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        init();
        getResponse(true);
    }

    private void init() {
        llChooseLocation = (LinearLayout) findViewById(R.id.llChooseLocation);
        llLocation = (LinearLayout) findViewById(R.id.llLocation);
        llClearingList = (LinearLayout) findViewById(R.id.llClearingList);
        llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvLocationDetail = (TextView) findViewById(R.id.tvLocationDetail);
        tvAmout = (TextView) findViewById(R.id.tvAmout);
        tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);
        tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);
        rgPaymentMethod = (RadioGroup) findViewById(R.id.rgPaymentMethod);
        etLeaveMsg = (EditText) findViewById(R.id.etLeaveMsg);
        etLeaveMsg.setOnKeyListener(onKeyListener);
        llChooseLocation.setOnClickListener(this);
        llGetOrder.setOnClickListener(this);
    }

    private void getResponse(boolean isShow) {
        // With no account the login screen is opened for result; onActivityResult retries this
        // request on RESULT_OK and closes the screen otherwise.
        if (PrefController.getAccount() == null) {
            Toast.makeText(this, "请登录！", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("order_id", getIntent().getStringExtra("order_id"));
            HttpRequestClient.doPost(this,
                    "https://www.shop.example/10013/api/1.4/customers/takeaway-orders/confirm", params, this, 0);
        }
    }

    public void onClick(View v) {
        // super.onClick is not called, so the actionLeft button is handled here and returns
        // RESULT_CANCELED.
        switch (v.getId()) {
        case R.id.actionLeft:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.llChooseLocation:
            Intent intent = new Intent();
            intent.putExtra("address_id", addressId);
            // Opens the page for code "7-10-1" for result with request 1010, passing the current
            // address id; onActivityResult reads its "address" extra.
            Jump2Page.startActivity("7-10-1", this, intent, true, 1010);
            break;
        case R.id.llGetOrder:
            if (StringUtils.isEmpty(addressId)) {
                Toast.makeText(this, "请选择你的地址！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button is re-enabled at the end of each payment path: by the AliPay callback on
            // failure, by onResume after a WeChat return, or by onFinish of the submit request.
            llGetOrder.setEnabled(false);
            if (payType == 1) {
                String notify_url = "";
                // notify_url comes from the payment method with id 1, the same id this branch
                // handles; it stays empty if no such method was listed.
                for (PayBillModel.PaymentMethod payment : payModel.getPayment_methods()) {
                    if (payment.payment_method_id == 1) {
                        notify_url = payment.notify_url;
                        break;
                    }
                }
                new AliPay(this, payModel.getOrder().total, payModel.getOrder().order_id, notify_url,
                        new PayCallBackInterface() {

                            @Override
                            public void payCallBack(boolean isSuccess, String transaction) {
                                // The order is submitted when the payment reports success or at
                                // least returns a transaction id; otherwise the button is
                                // re-enabled for another try.
                                if (isSuccess || !StringUtils.isEmpty(transaction)) {
                                    transactionId = transaction;
                                    getOrder();
                                } else {
                                    llGetOrder.setEnabled(true);
                                }
                            }
                        }).aliPay();
            } else if (payType == 2) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("order_id", getIntent().getStringExtra("order_id"));
                // Only the order id is sent; the reply comes back as request type 2, and
                // processData builds the WeChat PayReq from it.
                HttpRequestClient.doPost(
                        this,
                        "https://www.shop.example/10013/api/1.4/customers/takeaway-orders/payments/wechat/prepare",
                        params, this, 2);
            } else if (payType == 3 || payType == 6 || payType == 7) {
                // These types need no payment step first, so the order is submitted straight away.
                getOrder();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 跳去完成订单的网络请求
     */
    private void getOrder() {
        // Sends the final submit as request type 1 with the chosen address, the payment type and
        // the text from etLeaveMsg; it reads the account again, so the user must still be logged
        // in.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("transaction_id", transactionId);
        params.put("payment_method_id", payType);
        params.put("address_id", addressId);
        params.put("comment", etLeaveMsg.getText().toString());
        HttpRequestClient.doPost(this, "https://www.shop.example/10013/api/1.4/customers/takeaway-orders/submit",
                params, this, 1);
    }

    protected void onResume() {
        super.onResume();
        // Contants.wechatPaySuccess is a static flag that is read and reset here, so one
        // successful payment triggers a single submit; coming back without it re-enables the
        // button for another attempt.
        if (isWeChatPay && Contants.wechatPaySuccess) {
            Contants.wechatPaySuccess = false;
            getOrder();
        } else if (isWeChatPay) {
            llGetOrder.setEnabled(true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
            // 登录返回后的操作
            if (resultCode == RESULT_OK) {
                getResponse(false);
            } else {
                finish();
            }
        } else if (resultCode == RESULT_OK) {
            // Request 1010 is the address picker opened from llChooseLocation; a null "address"
            // extra shows the placeholder instead of the address block.
            if (requestCode == 1010) {
                MyAddressModel.MyAddress addData = (MyAddressModel.MyAddress) data.getSerializableExtra("address");
                if (addData == null) {
                    tvLocation.setVisibility(View.VISIBLE);
                    llLocation.setVisibility(View.GONE);
                } else {
                    tvLocation.setVisibility(View.GONE);
                    llLocation.setVisibility(View.VISIBLE);
                    addressId = addData.address_id;
                    tvTabNumber.setText(addData.contact_name);
                    tvPhoneNum.setText(addData.phone);
                    tvLocationDetail.setText(addData.address);
                }
            }
        }
    };

    public void onHttpStart(){
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean result, int type) {
        // Every request reports here, and type selects the handling: 0 for the confirm data, 1 for
        // the submit result, 2 for the WeChat prepay data.
        JSONObject response = Utils.toJson(object);
        switch (type) {
        case 0:
            if (response != null) {
                payModel = new Gson().fromJson(response.toString(), PayBillModel.class);
                PayBillModel.Order order = payModel.getOrder();
                // The total is split into an integer part ending in the dot and a fractional part
                // shown in its own view: "25.5" gives "25." and "5", while "30" gives "30." and
                // "0".
                if (order.total.indexOf(".") == -1) {
                    tvAmout.setText(order.total + ".");
                    tvAmoutPoint.setText("0");
                } else {
                    tvAmout.setText(order.total.substring(0, order.total.indexOf(".") + 1));
                    tvAmoutPoint.setText(order.total.substring(order.total.indexOf(".") + 1));
                }
                tvGetOrderNumber.setText(order.line_items_count);
                // The payment rows are rebuilt from scratch on each confirm response.
                rgPaymentMethod.removeAllViews();
                int i = 0;
                for (PayBillModel.PaymentMethod pMethod : payModel.getPayment_methods()) {
                    View vv = LayoutInflater.from(this).inflate(R.layout.payment_method, null);
                    // The row's tag holds the method id, and the row's click listener copies it
                    // into payType.
                    vv.setTag(pMethod.payment_method_id);
                    TextView tView = (TextView) vv.findViewById(R.id.tvPaymentName);
                    tView.setText(pMethod.name);
                    RadioButton rbPaymentBtn = (RadioButton) vv.findViewById(R.id.rbPaymentBtn);
                    rbPaymentBtn.setTag(i);
                    // Using the method id as the button's view id lets
                    // rgPaymentMethod.findViewById(payType) find the button for a method; the
                    // button itself is disabled, so only a click on the row changes the choice.
                    rbPaymentBtn.setId(pMethod.payment_method_id);
                    rbPaymentBtn.setEnabled(false);

                    // The first listed method starts checked and sets payType, replacing the
                    // default of 3.
                    if (i == 0) {
                        rbPaymentBtn.setChecked(true);
                        payType = pMethod.payment_method_id;
                    }
                    vv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            payType = (Integer) v.getTag();
                            ((RadioButton) rgPaymentMethod.findViewById(payType)).setChecked(true);
                            // Each button sits inside its own inflated row rather than directly in
                            // the RadioGroup, so the group does not make the buttons exclusive;
                            // the other buttons are unchecked here by hand.
                            for (PayBillModel.PaymentMethod pMethod : payModel.getPayment_methods()) {
                                if (pMethod.payment_method_id != payType) {
                                    try {
                                        ((RadioButton) rgPaymentMethod.findViewById(pMethod.payment_method_id))
                                                .setChecked(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    rgPaymentMethod.addView(vv);
                    i++;
                    // A one-pixel divider follows every row except the last, so three methods give
                    // two dividers.
                    if (payModel.getPayment_methods().size() != i) {
                        View line = new View(ConfirmOrderActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                        line.setLayoutParams(params);
                        line.setBackgroundResource(R.color.B2);
                        rgPaymentMethod.addView(line);
                    }
                }

                PayBillModel.Order.CustomerAddress address = order.customer_address;
                // The order's saved address is prefilled only when its shop_id matches the stored
                // default area. Otherwise the placeholder shows and, on first load, addressId
                // stays null, so a submit tap asks for an address.
                if (address != null && address.shop_id.equals(PrefController.getArea().getDefaultArea().shop_id)) {
                    tvLocation.setVisibility(View.GONE);
                    llLocation.setVisibility(View.VISIBLE);
                    addressId = address.address_id;
                    tvTabNumber.setText(address.contact_name);
                    tvPhoneNum.setText(address.phone);
                    tvLocationDetail.setText(address.address);
                } else {
                    tvLocation.setVisibility(View.VISIBLE);
                    llLocation.setVisibility(View.GONE);
                }

                // One pay_bill_item row per line item, with name, quantity and unit price,
                // appended after any rows already in llClearingList.
                for (PayBillModel.Order.LineItem item : order.line_items) {
                    View view = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.pay_bill_item, null);
                    TextView tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                    TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
                    TextView tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                    tvDishName.setText(item.product_name);
                    tvNum.setText(item.quantity + "");
                    tvUnitPrice.setText(item.price);
                    llClearingList.addView(view);
                }
                // 添加分隔线
                View v = new View(this);
                // A one-pixel divider with a 12dp top margin separates the items from the three
                // summary rows that follow.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(0, Utils.dip2px(12), 0, 0);
                v.setLayoutParams(lp);
                v.setBackgroundColor(ResLoader.getColor(R.color.B2));
                llClearingList.addView(v);

                View view = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.pay_bill_item, null);
                TextView tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
                TextView tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                // Summary rows reuse the item layout with tvNumber hidden and the quantity
                // cleared; this one removes any "：￥" sequence from its label resource and shows
                // the subtotal.
                view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
                tvNum.setText(null);
                tvUnitPrice.setText(getString(R.string.rmb) + order.subtotal);
                tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));
                llClearingList.addView(view);

                // Shipping fee row, shown in green with a leading plus sign.
                view = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.pay_bill_item, null);
                tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                tvNum = (TextView) view.findViewById(R.id.tvNum);
                tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                tvDishName.setText(getString(R.string.postage));
                tvDishName.setTextColor(ResLoader.getColor(R.color.green));
                tvNum.setText(null);
                tvUnitPrice.setText("+" + getString(R.string.rmb) + order.shipping_fee);
                tvUnitPrice.setTextColor(ResLoader.getColor(R.color.green));
                llClearingList.addView(view);

                view = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.pay_bill_item, null);
                tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                tvNum = (TextView) view.findViewById(R.id.tvNum);
                tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                // Credit row: the label removes any "：-" sequence from its resource, and the
                // credit total is shown with a leading minus.
                tvDishName.setText(getString(R.string.red_packet).replace("：-", ""));
                tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
                tvNum.setText(null);
                tvUnitPrice.setText("-" + getString(R.string.rmb) + order.credit_total);
                tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
                llClearingList.addView(view);
            }
            break;
        case 1:
            if (response != null) {
                try {
                    // success is compared as a string; a missing key throws JSONException, which
                    // is only logged, and onFinish still re-enables the button.
                    if (response.getString("success").equals("true")) {
                        Toast.makeText(ConfirmOrderActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                        intent.putExtra("type", 1);
                        intent.putExtra("from", getIntent().getIntExtra("from", 0));
                        // Opens the page for code "7-6-3" with the order id, type 1 and the
                        // caller's "from" value, which is 0 if absent.
                        Jump2Page.startActivity("7-6-3", this, intent, false, 0);
                        if (!isBuy) {// 如果是购买就不动购物车
                            PrefController.clearShoppingCar();
                            PrefController.sharedPref("Waimai").edit().clear().commit();
                        }

                        // The caller gets RESULT_OK, and this screen closes after the next page
                        // has been started.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 2:
            if (response != null) {
                try {
                    // Set before the request is sent, so that onResume, when the user comes back,
                    // either submits or re-enables the button.
                    isWeChatPay = true;
                    PayReq request = new PayReq();
                    // Each field is read by key from the prepay reply; a missing key throws,
                    // sendReq is skipped and the unavailable message is shown.
                    request.appId = response.getString("appid");
                    request.partnerId = response.getString("partnerid");
                    request.prepayId = response.getString("prepayid");
                    request.packageValue = response.getString("package");
                    request.nonceStr = response.getString("noncestr");
                    request.timeStamp = response.getString("timestamp");
                    request.sign = response.getString("sign");
                    BeautyApplication.getIWXAPI().sendReq(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ConfirmOrderActivity.this, "暂时无法使用微信支付", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ConfirmOrderActivity.this, "暂时无法使用微信支付", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    };

    public void onFinish(int type){
        super.onFinish(type);
        // When the submit request (type 1) reports finish, the button is enabled again; the other
        // types leave it as it is.
        switch (type) {
        case 1:
            llGetOrder.setEnabled(true);
            break;
        default:
            break;
        }
    }
}
