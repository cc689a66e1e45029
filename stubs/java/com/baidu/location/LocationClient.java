// Stand-in for the Baidu location SDK's LocationClient. The device's position comes from the
// platform: start() reads the last known fix of Android's LocationManager (whichever provider has
// the newest one) and delivers it as a BDLocation to the registered listeners on the main thread.
// Without a fix it delivers a BDLocation of type TypeServerError (167) and tries again every
// second until a fix is found or stop() is called. Used only by the app's service.LocationService.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** Delay between two lookups while no fix is known. */
    private static final long RETRY_DELAY_MS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean lookupPending;

    private final Runnable lookup = new Runnable() {
        @Override
        public void run() {
            lookupPending = false;
            if (!started) {
                return;
            }
            BDLocation result = readLastKnownLocation();
            boolean found = result.getLocType() != BDLocation.TypeServerError;
            if (!found) {
                // Keep trying while started; a listener may stop the client in its callback.
                schedule(RETRY_DELAY_MS);
            }
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(result);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts a lookup (also when already started, so a listener registered later gets a result).
     */
    public void start() {
        started = true;
        schedule(0);
    }

    public void stop() {
        started = false;
        lookupPending = false;
        mainHandler.removeCallbacks(lookup);
    }

    private void schedule(long delay) {
        if (lookupPending) {
            return;
        }
        lookupPending = true;
        if (delay > 0) {
            mainHandler.postDelayed(lookup, delay);
        } else {
            mainHandler.post(lookup);
        }
    }

    private BDLocation readLastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getAllProviders()) {
                    Location fix;
                    try {
                        fix = manager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        continue;
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (best == null) {
            return new BDLocation(0, 0, BDLocation.TypeServerError);
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(best.getLatitude(), best.getLongitude(), type);
    }
}
