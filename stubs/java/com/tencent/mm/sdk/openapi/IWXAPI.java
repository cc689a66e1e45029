// Stand-in for the WeChat SDK's IWXAPI. Written from the app's callers (BeautyApplication,
// LoginActivity, ConfirmOrderActivity, PayBillActivity, WXShare, WXEntryActivity,
// WXPayEntryActivity); the working part is StandInWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The SDK's IWXAPI has more methods, such as isWXAppInstalled.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
