// Stand-in for the Weibo SDK's share call (the Weibo app posting a message). There is no Weibo
// app: share answers at once, on the main thread, with a BaseResponse of ERR_OK to the given
// handler, or ERR_FAIL when there is nothing to share. Written from the app's caller
// (weibo.WeiboShare).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareClient {

    /**
     * Both arguments are ignored; with the Weibo SDK the app key identifies the app to Weibo, and
     * a null handler in share still lets the post go out.
     */
    public WeiboShareClient(Activity activity, String appKey) {
    }

    /**
     * @param text the message text
     * @param imageUrl the address of an image to attach, or null
     * @param webUrl the address of a page to link, or null
     * @param handler receives the result, or null
     */
    public void share(String text, String imageUrl, String webUrl, final IWeiboHandler.Response handler) {
        final boolean empty = (text == null || text.length() == 0) && (webUrl == null || webUrl.length() == 0);
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    handler.onResponse(new BaseResponse(WBConstants.ErrorCode.ERR_FAIL, "nothing to share"));
                } else {
                    handler.onResponse(new BaseResponse(WBConstants.ErrorCode.ERR_OK, null));
                }
            }
        });
    }
}
