/*
 * Reads and writes the shell's settings in one named SharedPreferences file, opened in
 * multi-process mode on every access. String values go through getPrefString and putPrefString,
 * which return "" for a missing key and commit synchronously; the boolean and long flags use the
 * prefs helper directly. Most keys come from XYFlag constants; a few, such as firstLaunch and
 * lastConfigTime, are literal here. A network check sits alongside the settings.
 */
package com.xy.sdk.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.xy.sdk.common.callback.XYFlag;

/**
 * The game shell's settings, in one preferences file shared by the page bridge and the SDK.
 */
public class ConfigStore {

    /**
     * Every accessor opens this name, so changing it leaves all stored values, including the PC
     * login and cached background, unread.
     */
    private static String PREFERENCES_NAME = "com.xy.chuanqilaile";

    public static String getPrefString(Context context, String key) {
        // All accessors share this file in multi-process mode so they see the same data.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        // A missing key reads as "" rather than null.
        return pref.getString(key, "");
    }

    public static void putPrefString(Context context, String key, String value) {
        SharedPreferences.Editor editor = (context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS)).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns a success flag, which this method does not pass
        // on.
        editor.commit();
    }

    /**
     * True if any network reports CONNECTED; false when no manager is available or nothing is
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) (context).getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is only logged; the method then falls through to false.
        if (conn == null) {
            Log.w("Utils", "couldn't get connectivity manager");
        } else {
            // getAllNetworkInfo lists every network, not just the active one, so any connected
            // interface counts.
            NetworkInfo[] info = conn.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes every key in this preferences file, not only the network-related ones.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // commit here too, so the clear is stored before the method returns.
        editor.commit();
    }

    /**
     * remove a pref.
     *
     * @param context
     * @param key     key.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
    /**
     * Shared handle for the typed getters and setters below; same file and mode as the string
     * accessors.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Read-only here: native_uid has no setter in this class.
     */
    public static String getUid(Context context) {
        return getPrefString(context, "native_uid");
    }

    public static String getImei(Context context) {
        return getPrefString(context, XYFlag.imei);
    }

    public static void setImei(Context context, String imei) {
        putPrefString(context, XYFlag.imei, imei);
    }

    public static String getPcUid(Context context) {
        return getPrefString(context, XYFlag.pcUid);
    }

    public static void setPcUid(Context context, String uid) {
        putPrefString(context, XYFlag.pcUid, uid);
    }

    public static String getPcToken(Context context) {
        return getPrefString(context, XYFlag.pcToken);
    }

    public static void setPcToken(Context context, String token) {
        putPrefString(context, XYFlag.pcToken, token);
    }

    public static String getPcType(Context context) {
        return getPrefString(context, XYFlag.pcType);
    }

    public static void setPcType(Context context, String type) {
        putPrefString(context, XYFlag.pcType, type);
    }

    public static String getWebChannelVersion(Context context) {
        return getPrefString(context, XYFlag.webChannelVersion);
    }

    public static void setWebChannelVersion(Context context, String version) {
        putPrefString(context, XYFlag.webChannelVersion, version);
    }

    /**
     * The login background as Base64 image data, "" until one has been cached.
     */
    public static String getLoginBg(Context context) {
        return getPrefString(context, XYFlag.loginBg);
    }

    public static boolean isFirstOpen(Context context) {
        // Defaults to true, so a fresh install counts as first open until setFirstOpen(false) is
        // stored.
        return prefs(context).getBoolean(XYFlag.isFirstOpen, true);
    }

    public static void setFirstOpen(Context context, boolean first) {
        prefs(context).edit().putBoolean(XYFlag.isFirstOpen, first).commit();
    }

    /**
     * True on the first call of the install only; the call itself records the launch.
     */
    public static boolean isFirstLaunch(Context context) {
        // Presence of the key decides, not its value: it is written as false, so every later call
        // finds it and returns false.
        boolean first = !prefs(context).contains("firstLaunch");
        // Written on every call, not only the first; clearPrefs removes it, making the next call
        // true again.
        prefs(context).edit().putBoolean("firstLaunch", false).commit();
        return first;
    }

    public static boolean isShowHistoryLogin(Context context) {
        // Unset means true, so history login shows until it is turned off.
        return prefs(context).getBoolean(XYFlag.isShowHistroyLogin, true);
    }

    public static void setShowHistoryLogin(Context context, boolean show) {
        prefs(context).edit().putBoolean(XYFlag.isShowHistroyLogin, show).commit();
    }

    public static long getLastConfigTime(Context context) {
        // Returns 0 when no time has been stored.
        return prefs(context).getLong("lastConfigTime", 0);
    }

    public static void setLastConfigTime(Context context, long time) {
        prefs(context).edit().putLong("lastConfigTime", time).commit();
    }
}
