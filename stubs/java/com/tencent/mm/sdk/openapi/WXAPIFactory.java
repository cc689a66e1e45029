// Stand-in for the WeChat SDK's WXAPIFactory. Written from the app's caller (BeautyApplication).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Ignores checkSignature, which the SDK honours.
        return new StandInWXAPI(context, appId);
    }
}
