/*
 * Returns the external storage directory as an absolute path with surrounding whitespace trimmed
 * and no trailing separator. It falls back to "/sdcard" when the platform gives nothing usable.
 */
package com.elsavia.storage;

import android.os.Environment;

import java.io.File;

/**
 * 存储工具类
 */

public final class StorageUtils {


    public static String getStoragePath() {
        String sExternalStoragePath = "/sdcard";

        try {
            sExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (sExternalStoragePath != null) {
                sExternalStoragePath = sExternalStoragePath.trim();
            }

            // An empty path after trimming also falls back to "/sdcard".
            if (sExternalStoragePath == null || sExternalStoragePath.length() <= 0) {
                sExternalStoragePath = "/sdcard";
            } else if (sExternalStoragePath.endsWith(File.separator)) {
                // Removes one trailing separator, so "/storage/x/" becomes "/storage/x".
                sExternalStoragePath = sExternalStoragePath.substring(0, sExternalStoragePath.length() - 1);
            }
        } catch (Throwable throwable) {
        }
        // If the platform call threw, the variable was never reassigned and still holds "/sdcard".
        return sExternalStoragePath;

    }
}
