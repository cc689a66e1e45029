// Stand-in for the Weibo SDK's WBConstants: the result codes of a share, which the app uses as
// switch labels (0 ok, 1 cancelled, 2 failed). Written from the app's callers
// (RedEnvelopeActivity and the screens that switch on 0/1/2).
package com.sina.weibo.sdk.constant;

public class WBConstants {

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
