// Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map (map.MapView) needs no
// set-up, so initialize does nothing. Written from the app's caller (BeautyApplication).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
