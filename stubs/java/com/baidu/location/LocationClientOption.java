// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient
// (location mode and coordinate type). Written from the app's callers; the stand-in client keeps
// these values but reads every platform provider whatever the mode, and does not convert
// coordinates (the platform's latitude/longitude are passed on as they are).
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only two modes exist here; the Baidu SDK also has Device_Sensors, for GPS alone.
     */
    public enum LocationMode {
        /** Any provider, the most precise fix first. */
        High_Accuracy,
        /** Low power: the callers ask for this one. */
        Battery_Saving
    }

    private LocationMode locationMode = LocationMode.High_Accuracy;
    private String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
