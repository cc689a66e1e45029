// Stand-in for the Baidu map SDK's BaiduMap: the map controller of a MapView. It draws no map;
// it keeps the map type, the current centre and zoom level, and the overlays it is given.
// Written from the app's caller (ShopMapActivity).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target;
    private float zoom = 12.0f;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        mapView.invalidate();
    }

    /** The centre of the map, or null before any was set. */
    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Returns nothing, while the Baidu SDK's addOverlay returns the Overlay it made, which can
     * later be removed.
     */
    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
            mapView.invalidate();
        }
    }

    public void clear() {
        overlays.clear();
        mapView.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }
}
