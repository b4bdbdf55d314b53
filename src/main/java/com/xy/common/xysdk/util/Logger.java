/*
 * Thin wrappers over android.util.Log; the one-argument d writes under the fixed tag "xy".
 */
package com.xy.common.xysdk.util;

import android.util.Log;

/**
 * Log output of the HTTP helper.
 */
public class Logger {
    private static final String TAG = "xy";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
