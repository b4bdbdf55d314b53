/*
 * Exposes methods to page JavaScript through @JavascriptInterface, and only annotated methods are
 * visible to scripts. Each method works through the hosting activity: key-value storage goes
 * through ConfigStore, and other methods check or launch packages, download games, clear cookies
 * and shut the app down. Methods that touch the WebView or show UI post their work with
 * runOnUiThread, while storage calls run directly on the caller's thread. Subclasses add the
 * platform-specific methods.
 */
package com.xy.sdk.common.web;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.device.ConfigStore;
import com.xy.sdk.common.update.UpdateDownloader;
import com.xy.sdk.util.SystemUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/***
 * 平台相关的公用Js接口封装，依据具体的平台进行逻辑实现
 */

public abstract class BaseJsBridge {
    protected Activity activity;
    private WebView webView;

    public BaseJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String checkGame(String packages) {
        // The packages string is handed to SystemUtils unchanged, and its result is returned to
        // the script as-is.
        return SystemUtils.checkPackages(activity,packages);
    }

    /**
     * 设置缓存
     *
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setData(String key, String value) {
        ConfigStore.putPrefString(activity, key, value);
    }


    /**
     * 获取缓存
     *
     * @param key
     * @return
     */
    @JavascriptInterface
    public String getData(String key) {
        // Any exception from the store reaches the script as an empty string instead of an error.
        try {
            return ConfigStore.getPrefString(activity, key);
        } catch (Exception e) {
            return "";
        }
    }

    @JavascriptInterface
    public void clearData() {
        ConfigStore.clearPrefs(activity);
    }

    @JavascriptInterface
    public void removeData(String key) {
        ConfigStore.removePref(activity, key);
    }


    /**
     * 关闭Webview
     */
    @JavascriptInterface
    public void close() {
        // Tears the view down in this order: it is detached from its parent, then blank content is
        // loaded, loading is stopped and the clients are removed so no further callbacks fire.
        // After that the view is destroyed, the activity finishes and System.exit(0) ends the
        // whole process. Nothing happens if webView is already null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearHistory();

                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.loadUrl("about:blank");
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webView = null;
                    activity.finish();
                    System.exit(0);
                }

            }
        });
    }

    @JavascriptInterface
    public void downloadGame(final String gameInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String[] gameParts = gameInfo.split(",");
                if(gameParts.length != 2) return;
                // If the package is already installed, the app is launched and nothing is
                // downloaded.
                if(SystemUtils.isPackageInstalled(activity,gameParts[0])){
                    SystemUtils.launchApp(activity,gameParts[0]);
                    return;
                }
                // When isPermission is set, the storage group is requested first. The download
                // starts only once it is granted, and a denial shows a toast.
                if (XYConfig.isPermission) {
                    AndPermission.with(activity)
                            .runtime()
                            .permission(Permission.Group.STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    ToastUtils.showToast(activity, "正在下载，请稍等...");
                                    new UpdateDownloader(activity, gameParts[1], "", "", "").startDownload();
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    ToastUtils.showToast(activity, "请打开存储权限才可下载！");
                                }
                            })
                            .start();
                } else {
                    ToastUtils.showToast(activity, "正在下载，请稍等...");
                    new UpdateDownloader(activity, gameParts[1], "", "", "").startDownload();
                }
            }
        });
    }

    @JavascriptInterface
    public void clearCookie() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createInstance is called on the WebView's context before
                // CookieManager.getInstance is used to remove every cookie.
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
        });
    }
}
