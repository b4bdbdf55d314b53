/*
 * Resolves the app key and AID for the running app. Each method first takes the value that
 * ChannelUtils parses from the APK's channel entry. Only when that value is empty does it fall
 * back to an integer in the manifest's application meta-data, returned as its decimal string.
 */
package com.xy.common.payutils.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    public static String getAppKey(Context ctx) throws PackageManager.NameNotFoundException {
        String appKey = ChannelUtils.getChannelName(ctx);
        if (StringUtils.isEmpty(appKey)) {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 when the key is missing, so the result is then "0" rather
            // than an empty string.
            appKey = String.valueOf(appInfo.metaData.getInt("XOPENSDK_APPKEY"));
        }
        return appKey;
    }

    public static String getAid(Context ctx) throws PackageManager.NameNotFoundException {
        String aid = ChannelUtils.getChannelCode(ctx);
        if (StringUtils.isEmpty(aid)) {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // When the manifest carries no meta-data at all, aid keeps the empty value from the
            // channel lookup.
            if (appInfo.metaData != null) {
                aid = String.valueOf(appInfo.metaData.getInt("AID"));
            }
        }
        return aid;
    }

}
