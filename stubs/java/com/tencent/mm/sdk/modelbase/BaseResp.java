// Stand-in for the WeChat SDK's BaseResp: the base of every response handed to
// IWXAPIEventHandler.onResp, with the error codes the app switches on. Written from the app's
// callers (WXEntryActivity, WXPayEntryActivity).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Only the codes the app reads are here; the SDK's ErrCode has more, such as ERR_COMM.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    /** The kind of request answered: 1 sign-in, 2 share (WXEntryActivity checks 2), 5 pay. */
    public abstract int getType();
}
