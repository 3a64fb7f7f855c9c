/*
 * Wraps the sending side of the permission exchange. One method posts a check request, one posts
 * the user's decision, and one turns a received list of denied permissions into a handler message.
 * The broadcasts go through LocalBroadcastManager, so they stay inside this process and reach only
 * receivers registered with it.
 */
package com.calderio.colorful.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The permission talk between the screens and BluetoothLEService, over local broadcasts: a screen
 * asks for a check, the service answers with wl.action.PERMISSIONS (the denied ones) or goes on
 * (asking with wl.action.REQUESTENABLEBLUETOOTH while Bluetooth is off), and the screen reports
 * what the user decided.
 */
public class PermissionsBroadcastUtils {
    public static final String ACTION_CHECK_PERMISSION = "wl.action.CHECK_PERMISSION";
    public static final String ACTION_PERMISSION_RESULT = "wl.action.PERMISSION_RESULT";
    public static final String ACTION_PERMISSIONS = "wl.action.PERMISSIONS";
    public static final String ACTION_REQUEST_ENABLE_BLUETOOTH = "wl.action.REQUESTENABLEBLUETOOTH";
    public static final String EXTRA_PERMISSION = "wl.extra.permission";
    public static final String EXTRA_GRANTED = "wl.extra.permission.granted";

    /** Hands the denied permissions of a wl.action.PERMISSIONS broadcast to the handler (message 100). */
    public static void sendPermissionsMessage(Intent intent, Handler handler) {
        // Message.obtain reuses a pooled message and makes the handler its target; the handler
        // must act on what 100 and read the array under EXTRA_PERMISSION.
        Message message = Message.obtain(handler, 100);
        Bundle bundle = new Bundle();
        // The array is null when the broadcast carried none, and the bundle passes that null on.
        bundle.putStringArray(EXTRA_PERMISSION, intent.getStringArrayExtra(EXTRA_PERMISSION));
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public static void sendCheckPermissionBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CHECK_PERMISSION));
    }

    public static void sendRequestPermissionResultBroadcast(Context context, boolean granted, String[] permissions) {
        Intent intent = new Intent(ACTION_PERMISSION_RESULT);
        // The receiver gets the decision and the permissions it covers together in one intent.
        intent.putExtra(EXTRA_GRANTED, granted);
        intent.putExtra(EXTRA_PERMISSION, permissions);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
