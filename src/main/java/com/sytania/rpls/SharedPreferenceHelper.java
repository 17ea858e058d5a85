/*
 * Thin static wrappers over the app's default SharedPreferences that reject empty keys, and for
 * strings empty values, before reading or writing.
 */
package com.sytania.rpls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPreferenceHelper {

    public static final String KEY_IMAGES = "images";

    public static final String KEY_WALLPAGER = "wallpager";

    public static SharedPreferences getSharedPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * An empty or null key gives null without touching storage; a missing key also gives null.
     */
    public static String getStringValue(Context c, String key) {
        if (TextUtils.isEmpty(key))
            return null;
        return getSharedPreferences(c).getString(key, null);
    }

    public static String getStringValue(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key))
            return null;
        return sp.getString(key, null);
    }

    /**
     * An empty key returns null, not defaultValue; defaultValue applies only when the key is
     * absent.
     */
    public static String getStringValue(Context c, String key, String defaultValue) {
        if (TextUtils.isEmpty(key))
            return null;
        return getSharedPreferences(c).getString(key, defaultValue);
    }

    /**
     * Returns false for an empty key or value, so an empty string cannot be stored and removeKey
     * must be used to clear a value instead. true only means the edit was queued, because apply
     * writes to disk asynchronously.
     */
    public static boolean put(Context context, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    public static boolean put(Context context, String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
        return true;
    }

    /**
     * Removing an absent key has no effect, and the change is also applied asynchronously.
     */
    public static void removeKey(Context context, String arrayKey) {
        if (TextUtils.isEmpty(arrayKey)) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(arrayKey);
        editor.apply();
    }
}
