// Stand-in for the WeChat SDK's PayResp: the result of a payment, handed to the app's
// WXPayEntryActivity. Written from that caller.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
