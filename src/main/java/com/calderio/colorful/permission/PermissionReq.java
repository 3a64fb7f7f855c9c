package com.calderio.colorful.permission;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written (Bluetooth issue).
public class PermissionReq {
    public static PermissionReq with(Activity activity) {
        return new PermissionReq();
    }

    public PermissionReq permissions(String... permissions) {
        return this;
    }

    public PermissionReq result(PermissionResult result) {
        return this;
    }

    public void request() {
    }

    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        return new ArrayList<>();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void openLoactionActivityForResult(Activity activity, int requestCode) {
    }
}
