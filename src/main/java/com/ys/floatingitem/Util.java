/*
 * Screen size in pixels, read from the context's current display metrics, for placing the floating
 * item.
 */
package com.ys.floatingitem;

import android.content.Context;

public class Util {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
