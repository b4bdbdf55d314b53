package com.xy.sdk.common.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.callback.XYFlag;
import com.xy.sdk.util.LogUtil;
import com.ys.soul.Soul;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Device, channel and clipboard facts for the game shell, and the cached login background.
 */
public class DeviceHelper {

    public static String getAppKey(Context context) {
        try {
            return AppInfoUtils.getAppKey(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAid(Context context) {
        try {
            return AppInfoUtils.getAid(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "wifi", the mobile subtype name such as "LTE", or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return TextUtils.isEmpty(info.getSubtypeName()) ? "mobile" : info.getSubtypeName();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Takes bd_vid and desgin_id from the saved channel link or, failing that, from the first
     * clipboard link whose app and aid are this app's (AppInfoUtils does the reading and saving).
     */
    public static void processClipboardLinks(Context context) {
        StringUtils.appid = XYConfig.appId;
        StringUtils.aid = XYConfig.aid;
        AppInfoUtils.checkClipboardBdVid(context);
        XYConfig.bdVid = StringUtils.bdVid;
        XYConfig.desginId = StringUtils.desginId;
    }

    /**
     * A clipboard link carrying uid and token is a login handed over from the PC: it is stored as
     * the PC login (type 0 when the link names none) and true is returned.
     */
    public static boolean hasLoginClipboardLink(Context context) {
        for (String link : AppInfoUtils.readClipboardTokens(context)) {
            Map<String, String> params = parseLink(link);
            if (!TextUtils.isEmpty(params.get("uid")) && !TextUtils.isEmpty(params.get("token"))) {
                ConfigStore.setPcUid(context, params.get("uid"));
                ConfigStore.setPcToken(context, params.get("token"));
                ConfigStore.setPcType(context, params.containsKey("type") ? params.get("type") : "0");
                return true;
            }
        }
        return false;
    }

    /**
     * a=1&amp;b=2, or a URL with that query, as a map.
     */
    private static Map<String, String> parseLink(String link) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(link)) {
            return params;
        }
        String query = link.contains("?") ? link.substring(link.indexOf('?') + 1) : link;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }

    /**
     * Downloads the image at url on a worker thread and keeps it as Base64 for the login dialog;
     * an image already kept for the same url is not fetched again.
     */
    public static void cacheLoginBackground(final Context context, final String url) {
        if (url.equals(ConfigStore.getPrefString(context, XYFlag.loginBgUrl))
                && !TextUtils.isEmpty(ConfigStore.getLoginBg(context))) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try (okhttp3.Response response = Soul.bonfire().weirdDoll
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] image = response.body().bytes();
                        ConfigStore.putPrefString(context, XYFlag.loginBg, Base64.encodeToString(image, Base64.NO_WRAP));
                        ConfigStore.putPrefString(context, XYFlag.loginBgUrl, url);
                    }
                } catch (Exception e) {
                    LogUtil.logError("cacheLoginBackground " + e);
                }
            }
        }.start();
    }

    /**
     * Null when the text is not Base64 image data.
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
