/*
 * Shares a web page link to WeChat, first fetching the image through the shared ImageLoader and
 * shrinking it into a JPEG thumbnail. Success, failure and cancel each end in one send, so the
 * share goes out with or without a thumbnail.
 */
package com.torverio.baabd.wxapi;

import android.graphics.Bitmap;
import android.view.View;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：shares a web page to a WeChat chat (scene 0) or to moments (scene 1). The image is
 * loaded first and sent as the thumbnail; without it the page is shared without one. The result
 * comes back to WXEntryActivity (response type 2).
 */
public class WXShare {

    /** Longest thumbnail edge in pixels. */
    private static final int THUMB_SIZE = 120;

    public static void wechatShare(final int scene, final String url, final String title, final String desc,
                                   String imgUrl) {
        // When there is no image URL or the loader is not initialised, the page is sent at once
        // without a thumbnail.
        if (imgUrl == null || imgUrl.length() == 0 || !ImageLoader.getInstance().isInited()) {
            send(scene, url, title, desc, null);
            return;
        }
        // The target size lets the loader decode a smaller bitmap; the callbacks run later, so the
        // send happens asynchronously.
        ImageLoader.getInstance().loadImage(imgUrl, new ImageSize(THUMB_SIZE, THUMB_SIZE),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        send(scene, url, title, desc, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        send(scene, url, title, desc, null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        send(scene, url, title, desc, null);
                    }
                });
    }

    private static void send(int scene, String url, String title, String desc, Bitmap image) {
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (image != null) {
            // The longer edge is capped at THUMB_SIZE and the image is never enlarged; e.g.
            // 600x300 gives scale 0.2 and a 120x60 thumbnail, while 80x50 keeps scale 1.
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
            // Math.max(1, ...) keeps a very thin image from rounding to a zero width or height,
            // which createScaledBitmap rejects.
            Bitmap thumb = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction id distinct between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1, including invalid values, goes to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        BeautyApplication.getIWXAPI().sendReq(req);
    }
}
