// Stand-in for the WeChat SDK's SendAuth: the sign-in request (scope, state) and its response
// carrying the authorization code. Written from the app's callers (LoginActivity,
// WXEntryActivity).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {

        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
