package com.xy.sdk.util;

import android.util.Log;

/**
 * Log output of the game shell, all under one tag.
 */
public class LogUtil {
    private static final String TAG = "XYSdk";

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
