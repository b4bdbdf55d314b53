/*
 * Static helpers with no shared state: memory and CPU facts from ActivityManager and kernel files,
 * package lookups and launches through PackageManager, version info, and the exit dialog. The file
 * readers and package lookups catch their failures and return a default (Build.HARDWARE, 0, false
 * or an empty string) instead of throwing.
 */
package com.xy.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;

import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Device and package facts for the game page, and the shell's exit dialog.
 */
public class SystemUtils {

    /**
     * Total RAM as a readable size, for example "3.72 GB".
     */
    public static String getMemTotal(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place; totalMem is in bytes, and formatFileSize
        // scales it to a unit string for the locale.
        am.getMemoryInfo(info);
        return Formatter.formatFileSize(context, info.totalMem);
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE where the kernel gives none.
     */
    public static String getCpuHardware() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first matching line wins; the colon check keeps the substring valid, so
                // "Hardware\t: ABC" yields "ABC".
                if (line.startsWith("Hardware") && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be read or no line starts with "Hardware".
        return Build.HARDWARE;
    }

    /**
     * Highest frequency of the first core in kHz, 0 when the kernel does not tell.
     */
    public static long getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // An empty file makes readLine return null, and trim then throws; that error and a
            // non-numeric value both end in the catch and give 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Marks the hidden API warning as shown, so the system does not put up its compatibility
     * dialog over the game.
     */
    public static void disableHiddenApiWarning() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Field shown = threadClass.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            // invoke(null) works because currentActivityThread is static, and its result is the
            // object whose field gets set. Any failure, such as the field being absent, is only
            // logged.
            shown.setBoolean(current.invoke(null), true);
        } catch (Throwable t) {
            LogUtil.logDebug("disableHiddenApiWarning: " + t);
        }
    }

    public static void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getResId(activity, "string", "xyyou_game_exit"))
                .setNegativeButton(ResourceUtils.getResId(activity, "string", "xyyou_update_cancel"), null)
                .setPositiveButton(ResourceUtils.getResId(activity, "string", "xyyou_update_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs first, then System.exit ends the whole process, so every
                        // other activity and service of the app stops too.
                        activity.finish();
                        System.exit(0);
                    }
                })
                .show();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // An absent package throws NameNotFoundException instead of returning null, which the
            // catch turns into false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Activity activity, String packageName) {
        // Null when the package is absent or has no launcher activity; the call then does nothing
        // and gives no error.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * For packages "a,b,c" answers "1" or "0" for each, in the same order, for example "1,0,0".
     */
    public static String checkPackages(Context context, String packages) {
        StringBuilder result = new StringBuilder();
        // Each name is trimmed, so "a, b" checks "a" and "b". split drops trailing empty parts, so
        // "a,b," gives two answers. A null argument throws.
        for (String name : packages.split(",")) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(isPackageInstalled(context, name.trim()) ? "1" : "0");
        }
        return result.toString();
    }

    public static int getVersionCode(Context context) {
        return AppVersionUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the app's own package lookup fails.
            return "";
        }
    }

    /**
     * A new random value on every call; nothing here stores it, so two calls return different ids.
     */
    public static String getDeviceUuid() {
        return UUID.randomUUID().toString();
    }
}
