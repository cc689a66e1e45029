// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, kept as the drawable
// resource it came from. Written from the app's caller (ShopMapActivity).
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
