/*
 * Joins the title and description into one line of text and hands it, with the image and link, to
 * the Weibo share client.
 */
package com.lz.beauty.compare.shop.support.weibo;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareClient;

/**
 * 微博分享：shares a title, description, image and link to Weibo. The result goes to the
 * activity when it implements {@link IWeiboHandler.Response}.
 */
public class WeiboShare {

    private static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";

    public void sendMultiMessage(Activity activity, String title, String desc, String imgUrl, String webUrl) {
        StringBuilder text = new StringBuilder();
        if (title != null) {
            text.append(title);
        }
        if (desc != null && desc.length() > 0) {
            // The space is added only when both parts are present; e.g. title "A" and desc "B"
            // give "A B", while a null desc gives just "A".
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(desc);
        }
        // With a null handler the share still goes out, but no result is delivered back to the
        // caller.
        IWeiboHandler.Response handler = activity instanceof IWeiboHandler.Response
                ? (IWeiboHandler.Response) activity : null;
        new WeiboShareClient(activity, WEIBO_APP_KEY).share(text.toString(), imgUrl, webUrl, handler);
    }
}
