/*
 * Reads channel data encoded in the name of an entry under META-INF in the installed APK. Both
 * public methods open the APK at the app's sourceDir as a zip and take the first entry whose name
 * starts with "META-INF/xyychannel". They split that name on '_' and return field 1 for the name
 * or field 2 for the code. Each call rescans the whole archive, and an I/O failure or a name with
 * fewer than three fields yields "".
 */
package com.xy.common.payutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
public class ChannelUtils {
    /**
     * 读取渠道name
     */
    public static String getChannelName(Context ctx) {
        String channelkey = "xyychannel";
        return readChannelName(ctx, channelkey);
    }

    private static String readChannelName(Context ctx, String key) {
        String channelName = "";
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        String entryName = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // This is a prefix match, so entry order decides the winner when several entries
            // match. Example: "META-INF/xyychannel_abc_123" gives name "abc" and code "123".
            key = "META-INF/" + key;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // Errors are only logged; channelName stays empty, which the split check below turns
            // into "".
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Splitting "" gives a single element, so finding no matching entry ends in the empty
        // result.
        String[] split = channelName.split("_");
        if (split != null && split.length >= 3) {
            // Fields past index 2 are ignored. split also drops trailing empty strings, so
            // "META-INF/xyychannel_abc_" has only two fields and returns "".
            channelName = split[1];
        } else {
            channelName = "";
        }
        return channelName;
    }


    /**
     * 读取渠道code
     */
    public static String getChannelCode(Context ctx) {
        String channelkey = "xyychannel";
        return readChannelCode(ctx, channelkey);
    }

    private static String readChannelCode(Context ctx, String key) {
        String channelCode = "";
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        String entryName = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            key = "META-INF/" + key;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channelCode = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = channelCode.split("_");
        if (split != null && split.length >= 3) {
            // This is the same entry lookup as readChannelName; only the field index differs.
            channelCode = split[2];
        } else {
            channelCode = "";
        }
        return channelCode;
    }
}
