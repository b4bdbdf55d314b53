/*
 * Reads a channel tag from the name of a marker entry inside the installed APK's META-INF folder,
 * opening the APK at the app's sourceDir as a zip. Both public methods find the first entry whose
 * name starts with META-INF/xyychannel and split that name on underscores. getChannelId returns
 * the second part and getChannel the third.
 */
package com.xy.common.xysdk.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
public class ChannelReader {

    public static String getChannel(Context context) {
        return readChannelField(context, "xyychannel");
    }

    public static String getChannelId(Context context) {
        return readChannelPart(context, "xyychannel");
    }

    static private String readChannelPart(Context context, String field) {
        String channel = "";
        String fieldname = "META-INF/" + field;
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            // The scan stops at the first match; if none exists, channel stays empty and the
            // method returns an empty string.
            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(fieldname)) {
                    channel = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            // A read failure is printed and treated like a missing entry.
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

        // For an entry META-INF/xyychannel_12_abc the parts are META-INF/xyychannel, 12 and abc,
        // so this returns 12. Names with fewer than three parts give an empty string, and parts
        // after the third are ignored.
        String[] strings = channel.split("_");
        if (strings != null && strings.length >= 3) {
            return strings[1];
        }
        return "";
    }

    static private String readChannelField(Context context, String field) {
        String channel = "";
        String fieldname = "META-INF/" + field;
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(fieldname)) {
                    channel = entryName;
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

        String[] strings = channel.split("_");
        if (strings != null && strings.length >= 3) {
            // Same split as in readChannelPart, but the third part is returned, abc in that
            // example.
            return strings[2];
        }
        return "";
    }
}
