// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom
// level, applied by BaiduMap.setMapStatus. Written from the app's caller (ShopMapActivity).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    /** New centre, or null to keep the current one. */
    final LatLng target;
    /** New zoom level, or NaN to keep the current one. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
