/*
 * Thin wrapper over the private SharedPreferences file named by PREFS_NAME, storing long values;
 * writes use commit, so they finish before returning and report success as a boolean.
 */
package com.xy.sdk.common.update;

import android.content.Context;
import android.content.SharedPreferences;

public class ApkPrefs {
    public static String PREFS_NAME = "VersionUpdate";

    public static long getLong(Context context, String key) {
        // -1 is what a missing key returns, and callers compare against it to mean nothing stored.
        return getLongOrDefault(context, key, -1L);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLongOrDefault(Context context, String key,
                                        long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }
}
