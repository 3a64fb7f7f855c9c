package com.calderio.colorful.utils;

import android.app.Activity;

// SKELETON: to be written (Bluetooth issue).
public class CircleProgressDialogUtil {
    public void show(Activity activity) {
    }

    public void hideDialog() {
    }
}
