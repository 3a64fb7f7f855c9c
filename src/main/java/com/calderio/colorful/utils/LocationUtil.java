package com.calderio.colorful.utils;

import android.content.Context;

// SKELETON: to be written (Bluetooth issue).
public class LocationUtil {
    public static boolean isHasLocation(Context context) {
        return true;
    }
}
