// Stand-in for the Baidu location SDK's BDLocation: one location result handed to a
// BDLocationListener. Written from the app's callers (LocationUtil, ShopLocationActivity,
// HomeTwoFragment, HomeThreeFragment); it is no copy of the maker's class.
package com.baidu.location;

public class BDLocation {

    /** The lookup failed; the callers keep waiting for the next result (LocationUtil compares with 167). */
    public static final int TypeServerError = 167;
    /** A fix taken from the platform's GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** A fix taken from any other platform provider (network, passive, ...). */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType;

    public BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Only 61, 161 and 167 occur here; the Baidu SDK also returns others, such as 62, 63 and 66.
     */
    public int getLocType() {
        return locType;
    }
}
