/*
 * Reads the versionCode of the running app's own package from PackageManager, returning -1 when
 * the package name is blank or the package is not found.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    public static int getVersionCode(Context context) {
        return getVersionCodeByPackage(context, context.getPackageName());
    }

    private static int getVersionCodeByPackage(Context context, String packageName) {
        if (StringUtils.isSpace(packageName))
            return -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
