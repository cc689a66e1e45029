/*
 * Gets a single location fix from the application's Baidu location service. The constructor
 * adjusts the default client options to battery-saving mode with bd09ll coordinates.
 * startGetLocation applies those options, registers the listener and starts the service. The
 * listener logs every fix, and on the first GPS or network fix it unregisters, stops the service,
 * then hands longitude and latitude to the LocationCallBack. unRegisterListener lets a caller stop
 * before any fix arrives.
 */
package com.lz.beauty.compare.shop.support.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.interfaces.LocationCallBack;

public class LocationUtil {

    private LocationCallBack locationCallBack;

    private LocationClientOption mOption;

    public LocationUtil(LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;

        // The default option object is changed in place here and applied only when
        // startGetLocation runs.
        mOption = BeautyApplication.getLocationService().getDefaultLocationClientOption();

        // LocationClientOption自带一些配置，这些配置一般可以满足我们的需求，使用初始化之后的对象即可
        // 你也可以自定义一些你需要的配置，下面的例子是想要获取到坐标

        // 低功耗定位模式
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 这个就是想要获取到的定位坐标，bd09ll为百度坐标
        mOption.setCoorType("bd09ll");
    }

    /**
     * mListener is a field initializer, so it is already set when this runs. Any failure in the
     * service calls is logged and no fix will arrive.
     */
    public void startGetLocation() {
        try {
            BeautyApplication.getLocationService().setLocationOption(mOption);
            BeautyApplication.getLocationService().registerListener(mListener);
            BeautyApplication.getLocationService().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a pending request. The callback will not fire if no usable fix was delivered before
     * this point.
     */
    public void unRegisterListener() {
        try {
            BeautyApplication.getLocationService().unregisterListener(mListener);
            BeautyApplication.getLocationService().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes of other types, such as failed locations, are logged but otherwise ignored. The
     * listener stays registered and waits for the next fix.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {
                try {
                    System.out.println("longitude ===========>> " + location.getLongitude() + ", latitude ===========>> " + location.getLatitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 只用 GPS 与网络定位结果，其他类型（定位失败）时继续等待下一次定位结果
            if (null != location && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                try {
                    // The service is stopped before the callback runs. The callback takes
                    // longitude first, then latitude.
                    BeautyApplication.getLocationService().unregisterListener(mListener);
                    BeautyApplication.getLocationService().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                locationCallBack.locationCallBack(location.getLongitude(), location.getLatitude());
            }
        }

    };
}
