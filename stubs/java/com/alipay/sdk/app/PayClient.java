// Stand-in for the Alipay payment SDK (a billing service). There is no Alipay app or server:
// pay answers "not paid" (the user cancelled), unless a test called setPaid(true); then it
// answers paid with a new trade number. Like the real call it blocks, so it is called off the
// main thread. Written for the app's caller (utils.alipay.AliPay).
package com.alipay.sdk.app;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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
        return new PayResult(true, tradeNo);
    }
}
