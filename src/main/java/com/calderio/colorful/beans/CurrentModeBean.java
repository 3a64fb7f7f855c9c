/*
 * Static accessors around one private SharedPreferences file, with each getter supplying its
 * default when the key has never been written. The savers use apply, which updates the in-memory
 * values at once and writes the file in the background.
 */
package com.calderio.colorful.beans;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings that outlive the app: skin, auto-connect, the permission bulletin and the last
 * tab.
 */
public class CurrentModeBean {
    private static final String PREFERENCES = "current_mode";
    private static final String KEY_SKIN = "skin";
    private static final String KEY_AUTO_CONNECT = "auto_connect";
    private static final String KEY_BULLETIN = "bulletin";
    private static final String KEY_MODE = "mode";

    /** Set once the user has refused the key permission in this run of the app. */
    public static boolean isFirstDenyPermission = false;

    /**
     * Looked up on every call; the platform hands back the same object for a given name, so this
     * costs little.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getSkin(Context context) {
        // Skin and mode both default to 0 on a fresh install.
        return preferences(context).getInt(KEY_SKIN, 0);
    }

    public static void saveSkin(Context context, int skin) {
        preferences(context).edit().putInt(KEY_SKIN, skin).apply();
    }

    public static boolean getAutoConnect(Context context) {
        // Auto-connect stays on until false is saved.
        return preferences(context).getBoolean(KEY_AUTO_CONNECT, true);
    }

    public static void saveAutoConnect(Context context, boolean autoConnect) {
        preferences(context).edit().putBoolean(KEY_AUTO_CONNECT, autoConnect).apply();
    }

    public static boolean getBulletin(Context context) {
        // Stays false until saveBulletin(true) is called.
        return preferences(context).getBoolean(KEY_BULLETIN, false);
    }

    public static void saveBulletin(Context context, boolean bulletin) {
        preferences(context).edit().putBoolean(KEY_BULLETIN, bulletin).apply();
    }

    public static int getSavedMode(Context context) {
        return preferences(context).getInt(KEY_MODE, 0);
    }

    public static void saveCurrentMode(Context context, int mode) {
        preferences(context).edit().putInt(KEY_MODE, mode).apply();
    }
}
