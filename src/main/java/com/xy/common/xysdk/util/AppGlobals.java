/*
 * Process-wide static settings; appContext is read by XYHttpUtils to show failure toasts.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class AppGlobals {
    public static Context appContext;

    public static boolean enabled;

    private static boolean isReady = false;

    public static String channelName = "";
    public static int mode = 1;
}
