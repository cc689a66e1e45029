// Stand-in for the Weibo SDK's BaseResponse: the result of a Weibo share, handed to
// IWeiboHandler.Response.onResponse. errCode is one of WBConstants.ErrorCode. Written from the
// app's callers (RedEnvelopeActivity, OrderDetailActivity, SaleDetailActivity,
// SaleCommentsActivity).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;

    public BaseResponse(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
