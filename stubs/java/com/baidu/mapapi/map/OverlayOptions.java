// Stand-in for the Baidu map SDK's OverlayOptions: the description of something drawn on the map
// (BaiduMap.addOverlay). Written from the app's caller (ShopMapActivity).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
