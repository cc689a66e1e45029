/*
 * Turns the amount, order id and notify url into a URL-encoded key=value order string. It hands
 * that string to the Alipay SDK's PayClient on a background thread. The outcome goes to the
 * callback by posting to the main looper. The fields are set only in the constructor, so every
 * aliPay call on one object pays the same order.
 */
package com.lz.beauty.compare.shop.support.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayClient;
import com.alipay.sdk.app.PayResult;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付：builds the order from the amount, order id and notify url, pays through the Alipay
 * SDK and reports the result through {@link PayCallBackInterface} on the main thread
 * (isSuccess, and the Alipay trade number, empty when not paid).
 */
public class AliPay {

    private Activity activity;
    private String total;
    private String orderId;
    private String notifyUrl;
    private PayCallBackInterface callBack;

    public AliPay(Activity activity, String total, String orderId, String notifyUrl,
                  PayCallBackInterface callBack) {
        this.activity = activity;
        this.total = total;
        this.orderId = orderId;
        this.notifyUrl = notifyUrl;
        this.callBack = callBack;
    }

    /**
     * 发起支付。The SDK's pay call blocks, so it runs on its own thread.
     */
    public void aliPay() {
        // The order string is built on the calling thread, before the worker thread starts.
        final String orderInfo = getOrderInfo();
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called aliPay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayClient(activity).pay(orderInfo);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the payment still runs and only the report
                        // is dropped.
                        if (callBack != null) {
                            callBack.payCallBack(result.isPaid(), result.getTradeNo());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 订单信息：商户订单号、商品名称、金额、服务器异步通知地址
     */
    private String getOrderInfo() {
        // Each value is encoded on its own, so an & or = inside a value cannot split a pair. For
        // example, orderId A1 and total 0.01 give out_trade_no=A1&subject=(encoded
        // 订单A1)&total_fee=0.01&notify_url=(encoded url).
        StringBuilder sb = new StringBuilder();
        sb.append("out_trade_no=").append(encode(orderId));
        sb.append("&subject=").append(encode("订单" + orderId));
        sb.append("&total_fee=").append(encode(total));
        sb.append("&notify_url=").append(encode(notifyUrl));
        return sb.toString();
    }

    /**
     * A null value becomes an empty string, not the text null. The catch also returns an empty
     * string, though Java always supports UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
