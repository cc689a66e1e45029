/*
 * Wraps one LocationClient together with its lazily built default option. Every start, stop and
 * option change takes lock, so an option change never overlaps a start or stop on another thread.
 */
package com.lz.beauty.compare.shop.support.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The application's one shared location client (BeautyApplication creates it once). Screens take
 * the default option, adjust it, set it, register their listener and start; the first usable fix
 * makes them unregister and stop.
 */
public class LocationService {

    /**
     * Guards the client's start, stop and option changes; listener registration does not take it.
     */
    private final Object lock = new Object();
    private LocationClient client;
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        synchronized (lock) {
            if (client == null) {
                client = new LocationClient(context);
                // Calling the getter here also creates defaultOption, so it exists from
                // construction on.
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 默认定位参数：高精度模式，国测局坐标。Callers change it and hand it back to
     * {@link #setLocationOption(LocationClientOption)}.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Not synchronized, and every call returns the same object, so a change made by one caller
        // stays in the default for the next caller.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.High_Accuracy);
            defaultOption.setCoorType("gcj02");
        }
        return defaultOption;
    }

    /**
     * Applies an option; a running client is stopped first, as the option takes effect on start.
     *
     * @return false when the option is null
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (lock) {
            // After this the client is stopped if it was running, so the caller must call start()
            // again.
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
        }
        return true;
    }

    /**
     * @return false when the listener is null
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        synchronized (lock) {
            // Unlike stop(), this has no isStarted check, so a repeated start goes straight to the
            // client.
            client.start();
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
