// Stand-in for the WeChat app that the WeChat SDK talks to (sign-in, pay, share); it does the
// work of the stand-in IWXAPI. There is no WeChat app: sendReq answers at once by starting the
// app's own callback activity, <package>.wxapi.WXEntryActivity (sign-in, share) or
// <package>.wxapi.WXPayEntryActivity (pay), with an intent from which handleIntent rebuilds the
// response:
//   - SendAuth.Req: ERR_OK with a fresh one-time code "wxcode-" + 32 hex digits, which the
//     stand-in WeChat server accepts once;
//   - PayReq: ERR_USER_CANCEL (unpaid), unless a test called setPayPaid(true), then ERR_OK;
//   - SendMessageToWX.Req: ERR_OK.
// A request missing what it needs (scope; prepay id and sign; message) is refused (false).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_TYPE = "wx_stand_in_type";
    private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
    private static final String EXTRA_CODE = "wx_stand_in_code";
    private static final String EXTRA_STATE = "wx_stand_in_state";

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
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wxcode-" + UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            if (isEmpty(pay.prepayId) || isEmpty(pay.sign)) {
                return false;
            }
            activity = ".wxapi.WXPayEntryActivity";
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
        handler.onResp(resp);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
