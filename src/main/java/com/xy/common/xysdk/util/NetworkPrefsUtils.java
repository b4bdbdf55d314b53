package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkPrefsUtils {

    private static String PREFERENCES_NAME = "com.xy.chuanqilaile";

    public static String getStringPref(Context context, String key) {
        // All accessors share this file in multi-process mode so they see the same data.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        return pref.getString(key, "");
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS)).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * True if any network reports CONNECTED; false when no manager is available or nothing is
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) (context).getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            Log.w("Utils", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] info = conn.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes every key in this preferences file, not only the network-related ones.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * remove a pref.
     *
     * @param context
     * @param key     key.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
