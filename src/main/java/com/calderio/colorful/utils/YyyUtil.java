package com.calderio.colorful.utils;

import android.content.Context;

// SKELETON: to be written (menus issue).
public class YyyUtil {
    private static final YyyUtil instance = new YyyUtil();

    public static YyyUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void startYyy() {
    }

    public void stopYyy() {
    }
}
