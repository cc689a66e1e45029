// Stand-in for the Alipay payment SDK (a billing service). There is no Alipay app or server:
// pay answers "not paid" (the user cancelled), unless a test called setPaid(true); then it
// answers paid with a new trade number, after posting Alipay's notice of the payment
// (out_trade_no, trade_no, total_fee, trade_status) to the order's notify_url, as Alipay's
// server does. Like the real call it blocks, so it is called off the main thread. Written for
// the app's caller (utils.alipay.AliPay).
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayClient {

    private static volatile boolean paid = false;

    public PayClient(Activity activity) {
    }

    /**
     * For tests only: whether the next payments are paid (true) or cancelled (false, the default).
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * @param orderInfo the order, as built by the app
     */
    public PayResult pay(String orderInfo) {
        if (!paid || orderInfo == null || orderInfo.length() == 0) {
            return new PayResult(false, "");
        }
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%08d", new Random().nextInt(100000000));
        notifyMerchant(orderInfo, tradeNo);
        return new PayResult(true, tradeNo);
    }

    /** Alipay's notice that the order is paid, posted to the notify_url of the order info. */
    private static void notifyMerchant(String orderInfo, String tradeNo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    URLDecoder.decode(order.get("notify_url"), "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(("out_trade_no=" + order.get("out_trade_no") + "&trade_no=" + tradeNo
                    + "&total_fee=" + order.get("total_fee") + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            // no notify_url, or the server is away: the payment stands, as with Alipay
            e.printStackTrace();
        }
    }
}
