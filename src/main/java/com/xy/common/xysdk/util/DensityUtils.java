/*
 * Converts dp to pixels using the display density, which is read on the first call and cached in a
 * static field.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class DensityUtils {

    static float density;

    static int cachedWidth;
    static int cachedHeight;


    /**
     * dp转px
     *
     * @param context Context
     * @param dpValue float
     * @return int
     */
    public static int dp2px(Context context, float dpValue) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dpValue * density + 0.5f);
    }

}
