/*
 * Answers whether the device's location setting is on, through LocationManagerCompat, which
 * chooses the platform call by API level.
 */
package com.calderio.colorful.utils;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Location services, which Bluetooth scanning needs before API 31.
 */
public class LocationUtil {
    /** Whether location services are on. */
    public static boolean isHasLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service available, the answer is false.
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
