// Stand-in for the Weibo SDK's IWeiboHandler: its Response is the callback of a Weibo share.
// Written from the app's implementers (RedEnvelopeActivity, OrderDetailActivity,
// SaleDetailActivity, SaleCommentsActivity).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
