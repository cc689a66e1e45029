// Stand-in for the WeChat app that the WeChat SDK talks to (sign-in, pay, share); it does the
// work of the stand-in IWXAPI. There is no WeChat app: sendReq answers at once by starting the
// app's own callback activity, <package>.wxapi.WXEntryActivity (sign-in, share) or
// <package>.wxapi.WXPayEntryActivity (pay), with an intent from which handleIntent rebuilds the
// response:
//   - SendAuth.Req: ERR_OK with a fresh one-time code "wxcode-<user>-<nonce>" (32 hex digits
//     each), which the stand-in WeChat server accepts once; <user> is this installation's WeChat
//     user, made on first use and kept, so each sign-in here is the same user (same openid);
//   - PayReq: ERR_USER_CANCEL (unpaid), unless a test called setPayPaid(true), then ERR_OK,
//     after WeChat Pay's notice (prepay_id, transaction_id) was posted to the merchant's notify
//     URL, NOTIFY_URL;
//   - SendMessageToWX.Req: ERR_OK.
// A request missing what it needs (scope; prepay id and sign; message) is refused (false).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";

    /** Where WeChat Pay notifies the merchant (the app's backend) of a payment. */
    private static final String NOTIFY_URL = "http://www.shop.example/10013/api/1.4/payments/wechat/notify";

    private static volatile boolean payPaid = false;

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    /**
     * For tests only: whether the next payments are paid (true) or cancelled by the user (false,
     * the default).
     */
    public static void setPayPaid(boolean paid) {
        payPaid = paid;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null && appId.length() > 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        String activity;
        Intent intent = new Intent();
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            if (isEmpty(auth.scope)) {
                return false;
            }
            activity = ".wxapi.WXEntryActivity";
            // WeChat would show its consent screen and could answer ERR_AUTH_DENIED or
            // ERR_USER_CANCEL; here a sign-in with a scope is always granted.
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wxcode-" + deviceUser() + "-" + UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            // The SDK's own PayReq check also refuses an empty appId, partnerId, nonceStr,
            // timeStamp or packageValue; here only prepayId and sign are required.
            if (isEmpty(pay.prepayId) || isEmpty(pay.sign)) {
                return false;
            }
            activity = ".wxapi.WXPayEntryActivity";
            if (payPaid) {
                notifyMerchant(pay.prepayId);
            }
            intent.putExtra(EXTRA_ERR_CODE, payPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        } else if (req instanceof SendMessageToWX.Req) {
            if (((SendMessageToWX.Req) req).message == null) {
                return false;
            }
            activity = ".wxapi.WXEntryActivity";
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        } else {
            return false;
        }
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + activity);
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        // Unlike the SDK, onReq is never called: every intent accepted here is turned into a
        // response.
        handler.onResp(resp);
        return true;
    }

    /** This installation's WeChat user: 32 hex digits, made on first use and kept. */
    private String deviceUser() {
        SharedPreferences prefs = context.getSharedPreferences("wx_stand_in", Context.MODE_PRIVATE);
        String user = prefs.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user", user).commit();
        }
        return user;
    }

    /**
     * WeChat Pay's notice that the prepaid order is paid. It reaches the merchant before the app
     * hears of the payment, so it is sent from its own thread (no network on the main thread),
     * waited for.
     */
    private static void notifyMerchant(final String prepayId) {
        Thread notice = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // WeChat Pay sends its notice as a signed XML or JSON body that names the
                    // order by the merchant's own trade number; here it is unsigned form pairs
                    // keyed by prepay_id, which is the shape Server's payments/wechat/notify route
                    // reads.
                    conn.getOutputStream().write(("prepay_id=" + prepayId + "&transaction_id=" + UUID.randomUUID()
                            .toString().replace("-", "") + "&result_code=SUCCESS").getBytes("UTF-8"));
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    // the server is away: the payment stands, as with WeChat Pay
                    e.printStackTrace();
                }
            }
        });
        notice.start();
        try {
            notice.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
