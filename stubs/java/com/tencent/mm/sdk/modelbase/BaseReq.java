// Stand-in for the WeChat SDK's BaseReq: the base of every request the app sends through
// IWXAPI.sendReq. Written from the app's callers (LoginActivity, ConfirmOrderActivity,
// PayBillActivity, WXShare, WXEntryActivity).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The caller's own tag for the request; it comes back in the response. */
    public String transaction;

    /** The kind of request: 1 sign-in, 2 share, 5 pay. */
    public abstract int getType();
}
