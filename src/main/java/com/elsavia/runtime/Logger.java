/*
 * Writes debug-level messages to the Android log, but only while the static enabled flag is set.
 */
package com.elsavia.runtime;

import android.util.Log;

/**
 * 日志输出类
 */

public final class Logger {
    private static boolean enabled = false;

    /**
     * 以默认TAG输出日志
     */
    public static void log(String message) {
        // Every message sent through this overload uses the fixed tag "GISM-LOGGER".
        logWithTag("GISM-LOGGER", message);
    }

    /**
     * 以指定TAG输出日志
     */
    public static void logWithTag(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
