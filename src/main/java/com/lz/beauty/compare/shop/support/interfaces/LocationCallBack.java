package com.lz.beauty.compare.shop.support.interfaces;

/**
 * @FileName LocationCallBack
 * @Description 地理位置获取回调
 */
public interface LocationCallBack {

    /**
     * Called with a position fix. Longitude comes first and latitude second, so swapping the
     * arguments moves the point.
     */
    void locationCallBack(double lng, double lat);
}
