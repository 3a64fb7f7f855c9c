/*
 * A request is built with with, permissions and result, then sent with request. Only the
 * permissions not yet granted are asked for. The request waiting for an answer is kept in one
 * static slot, so only the latest request per process can be answered, and the slot is cleared
 * once its answer arrives.
 */
package com.calderio.colorful.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answer to a PermissionResult: onGranted when all are
 * granted (at once when none is missing), else onDenied. The activity passes its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionReq {
    /**
     * Passed to the system and checked again on the way back, so answers to other requests from
     * the same activity are ignored.
     */
    private static final int REQUEST_CODE = 0x51;
    /**
     * The request awaiting an answer. A later request replaces it, and the earlier one then never
     * hears back.
     */
    private static PermissionReq pending;

    private final Activity activity;
    /**
     * Starts empty, so calling request without permissions counts as all granted and calls
     * onGranted at once.
     */
    private String[] permissions = new String[0];
    private PermissionResult result;

    private PermissionReq(Activity activity) {
        this.activity = activity;
    }

    public static PermissionReq with(Activity activity) {
        return new PermissionReq(activity);
    }

    public PermissionReq permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionReq result(PermissionResult result) {
        this.result = result;
        return this;
    }

    /**
     * Only the missing permissions are sent to the system. For example, with two permissions of
     * which one is already granted, the dialog asks for just the other, and the answer covers only
     * that one.
     */
    public void request() {
        List<String> denied = getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            if (result != null) {
                result.onGranted();
            }
            return;
        }
        pending = this;
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Keeps the input order and any duplicates; with an empty array the list is empty.
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Delivers the answer to the pending request of this activity; an empty answer is a refusal. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionReq request = pending;
        // A mismatch leaves pending untouched, so an answer for another activity does not consume
        // this request.
        if (requestCode != REQUEST_CODE || request == null || request.activity != activity) {
            return;
        }
        // Cleared before the result check, so a request built without a result still frees the
        // slot.
        pending = null;
        // Starts false for an empty answer, and each entry can only turn it false. For example,
        // {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (request.result == null) {
            return;
        }
        if (granted) {
            request.result.onGranted();
        } else {
            request.result.onDenied();
        }
    }

    /** Opens the system's location settings; the activity hears back with requestCode. */
    public static void openLoactionActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
