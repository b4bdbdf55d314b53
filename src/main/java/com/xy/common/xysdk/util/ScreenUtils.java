package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * Screen size and the system bar heights, in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar.
     */
    public static int getTopInset(Context context) {
        return dimen(context, "status_bar_height");
    }

    /**
     * Height of the navigation bar.
     */
    public static int getBottomInset(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
