package com.calderio.colorful.constants;

import android.Manifest;

/**
 * The runtime permissions that scanning and talking to the lights need. The first entry of each
 * set is the key permission that MainActivity checks.
 */
public class Permissions {
    /** Below API 31: scanning needs location. */
    public static final String[] BLUETOOTH_MODE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** API 31 and up: the Bluetooth permissions. */
    public static final String[] BLUETOOTH_MODE_12 = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE
    };
}
