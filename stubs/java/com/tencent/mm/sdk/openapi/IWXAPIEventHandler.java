// Stand-in for the WeChat SDK's IWXAPIEventHandler: receives the requests and responses that
// IWXAPI.handleIntent rebuilds from an intent. Written from the app's implementers
// (WXEntryActivity, WXPayEntryActivity).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
