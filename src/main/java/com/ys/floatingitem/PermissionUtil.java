package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {

    /**
     * Whether the app may draw over other apps, as checked when the overlay settings screen
     * returns; always true before API 23, where the permission is granted at install.
     */
    public static boolean hasPermissionOnActivityResult(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
