/*
 * Reads, writes and removes long values in the private SharedPreferences file named by PREFS_NAME;
 * the update code keeps its current download id here under "apkDownloadId".
 */
package com.xy.common.xysdk.update;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static String PREFS_NAME = "VersionUpdate";

    public static long getLong(Context context, String key) {
        // -1 stands for "absent", and callers compare against it.
        return getLong(context, key, -1);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {

        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);

    }

    public static boolean remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        return editor.commit();
    }

}
