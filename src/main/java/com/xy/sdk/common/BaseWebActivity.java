/*
 * Hosts an H5 game page in an X5 WebView for an Activity that forwards its lifecycle calls here.
 * setupActivity finds the layout views, builds the progress HUD and fills XYConfig from the launch
 * bundle and the device. initSdk configures the page cache interceptor for the Application.
 * loadUrl either loads at once, creating the WebView on first use, or waits for X5 initialisation
 * behind a countdown; whichever of the two finishes first triggers the deferred load.
 * requestH5Config and loadRegisterImage fetch server settings and the login background.
 */
package com.xy.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.callback.XYCallback;
import com.xy.sdk.common.device.ConfigStore;
import com.xy.sdk.common.device.DeviceHelper;
import com.xy.sdk.common.device.MacAddressUtil;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.sdk.common.device.ViewUtil;
import com.xy.sdk.common.update.UpdateChecker;
import com.xy.sdk.common.web.AssetLoader;
import com.xy.sdk.network.bean.H5Config;
import com.xy.sdk.network.bean.XYCommonResp;
import com.xy.sdk.util.LogUtil;
import com.xy.sdk.util.SystemUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;
import com.ys.soul.request.GetRequest;

import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public abstract class BaseWebActivity {
    /**
     * Set once X5 reports its view ready or the wait times out; after that loadUrl loads
     * directly.
     */
    protected boolean x5Initialized = false;
    /**
     * Non-null only while loadUrl is waiting for X5; the init callback checks it to tell whether
     * a deferred load is still pending.
     */
    private CountDownTimer x5LoadTimer;
    protected ImageView bgImageView;
    protected WebView webView;
    /**
     * Milliseconds to wait for X5 before loading anyway; with the 1000 ms tick the label counts
     * down from about 10.
     */
    protected int x5LoadTimeout = 11000;
    public XYCallback callback = null;

    private KProgressHUD progressHud;
    private LinearLayout webContainer;

    /**
     * When true, loadUrl skips the X5 readiness check and loads straight away.
     */
    public boolean skipX5Load = false;
    public boolean loadingInProgress = false;
    /**
     * Set by the splash screen when its WebGL check page reports WebGL support.
     */
    public boolean isWebGL = false;

    /**
     * Activity and URL stored by loadUrl for the deferred load.
     */
    private Activity pendingActivity;
    private String pendingUrl;



    /**
     * Only the view-init result triggers the deferred load, and only while the countdown is still
     * running. If the timer already fired, x5LoadTimer is null and the page is not loaded a second
     * time.
     */
    protected QbSdk.PreInitCallback x5InitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            LogUtil.logError("onCoreInitFinished");
        }

        @Override
        public void onViewInitFinished(boolean isX5Core) {
            LogUtil.logError("onViewInitFinished = " + isX5Core);
            x5Initialized = true;
            if (x5LoadTimer != null) {
                loadPendingUrl();
            }
        }
    };




    /**
     * Called by both the X5 callback and the countdown's finish. Cancelling and nulling the timer
     * first turns the other trigger into a no-op, and setting x5Initialized makes the nested
     * loadUrl take the direct-load branch instead of waiting again.
     */
    private void loadPendingUrl() {
        if (x5LoadTimer != null) {
            x5LoadTimer.cancel();
        }
        x5LoadTimer = null;
        x5Initialized = true;
        loadUrl(pendingActivity, pendingUrl);
    }





    /**
     * Takes the telephony device id and falls back to a generated UUID when the id is empty or the
     * literal text null. Because loadSdkConfig calls this only when the stored id is empty, a
     * failed lookup also falls back. The result is persisted, so later launches read it back.
     */
    @SuppressLint("MissingPermission")
    private void initImei(Activity activity) {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            XYConfig.imei = phone != null ? phone.getDeviceId() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(XYConfig.imei) || XYConfig.imei.equals("null")) {
            XYConfig.imei = SystemUtils.getDeviceUuid();
        }
        LogUtil.logError(XYConfig.imei);
        ConfigStore.setImei(activity, XYConfig.imei);
    }

    /**
     * progressHud stays null until setupActivity builds it, or if building failed; the resulting
     * exception is caught, so showing and hiding then do nothing.
     */
    public void showProgress() {
        try {
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This hook and the other lifecycle hooks with empty bodies do nothing here; subclasses may
     * override them.
     */
    public void onActivityCreated(Activity activity) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onConfigChanged(Activity activity, Configuration newConfig) {

    }

    /**
     * Must run before loadUrl, because it creates the progress HUD and looks up the container
     * that configWebView fills. It ends by loading the launch configuration from the bundle.
     */
    public void setupActivity(final Activity activity, Bundle bundle) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ViewUtil.attach(activity, activity.findViewById(android.R.id.content));
        SystemUtils.disableHiddenApiWarning();
        try {
            progressHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("请稍候...").setCancellable(false).setDimAmount(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webContainer = activity.findViewById(ResourceUtils.getResId(activity,"id","ll_web"));
        bgImageView = activity.findViewById(ResourceUtils.getResId(activity,"id","iv_bg"));
        loadSdkConfig(activity, bundle);
    }

    /**
     * The label is reset because an earlier countdown may have replaced it. The page loads
     * directly when X5 is initialised, skipped or already loadable. Otherwise the target is
     * stored, X5 initialisation and an 11-second countdown start, and the method returns without
     * loading.
     */
    public void loadUrl(Activity activity, String url) {
        showProgress();
        try {
            progressHud.setLabel("请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logError("canLoadX5 = " + QbSdk.canLoadX5(activity));
        LogUtil.logError("canLoadX5FirstTimeThirdApp = " + QbSdk.canLoadX5FirstTimeThirdApp(activity));

        if (x5Initialized || skipX5Load || QbSdk.canLoadX5(activity)) {
            // The WebView is built on the first load and reused afterwards; onDestroy nulls it, so
            // the next load builds a new one.
            if (webView == null) {
                LogUtil.logError("初始化webview，请稍后");
                LogUtil.logError("isTbsInit = " + x5Initialized);
                configWebView(activity);
            }
            LogUtil.logError("开始加载网页 url = " + url);
            LogUtil.logError("getX5WebViewExtension = " + (webView.getX5WebViewExtension() == null));
            webView.loadUrl(url);
            // Outside the simulator, the cache interceptor also fetches the same URL with the
            // WebView's user agent.
            if (!XYConfig.isSimulator) {
                WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
            }
        } else {
            pendingActivity = activity;
            pendingUrl = url;
            LogUtil.logError("正在加载游戏内核，请稍候...");
            ToastUtils.showToast(activity, "正在加载游戏内核，请稍候...");
            QbSdk.initX5Environment(activity, x5InitCallback);
            // Ticks every second to show the remaining seconds in the HUD label; onFinish forces
            // the load even if X5 never reports back.
            x5LoadTimer = new CountDownTimer(x5LoadTimeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // The cast applies before the division: 10999 ms gives 10999 / 1000 = 10
                        // seconds.
                        progressHud.setLabel("倒计时  " + (int) millisUntilFinished / 1000 + "  秒");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.logError(" 强制加载");
                    loadPendingUrl();
                }
            };
            x5LoadTimer.start();
        }
    }

    /**
     * Records the request time, then sends app, device and channel identifiers taken from
     * XYConfig, so loadSdkConfig must have filled them first. resultCallback runs only when errNo
     * is "0"; any other reply leaves XYConfig unchanged and produces no callback from this code.
     */
    protected void requestH5Config(final Activity activity, final String is_send, final XYCallback resultCallback) {
        ConfigStore.setLastConfigTime(activity, System.currentTimeMillis());
        Soul.loopGet("https://www.gamesdk.example/h5/h5config")
                .params("gameid", XYConfig.gameId)
                .params("appid", XYConfig.appId)
                .params("aid", XYConfig.aid)
                .params("xy_version", XYConfig.appVersion + "")
                .params("etype", XYConfig.etype)
                .params("is_send", is_send)
                .params("equip", XYConfig.imei)
                .params("macaddr", XYConfig.mac)
                .params("package", activity.getPackageName())
                .params("bd_vid", XYConfig.bdVid)
                .params("design_id", XYConfig.desginId)
                .params("uid", ConfigStore.getUid(activity))
                .params("model", XYConfig.model)
                .params("mfr", XYConfig.mfr)
                .params("res", XYConfig.res)
                .params("nettype", XYConfig.netType)
                .params("release", XYConfig.release)
                .execute(new JsonCallback<XYCommonResp<H5Config>>(new TypeToken<XYCommonResp<H5Config>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<H5Config>> response) {
                        H5Config h5Config = response.body().result;
                        if (response.body().errNo.equals("0")) {
                            XYConfig.playGameUrl = h5Config.playUrl;
                            // A channel version that differs from the stored one clears both the
                            // WebView cache and the interceptor cache, so the page is fetched
                            // again. Before a WebView exists, nothing is cleared.
                            if (!ConfigStore.getWebChannelVersion(activity).equals(h5Config.channelVersion) && webView != null) {
                                webView.clearCache(true);
                                WebViewCacheInterceptorInst.getInstance().clearCache();
                                ConfigStore.setWebChannelVersion(activity, h5Config.channelVersion);
                            }
                            XYConfig.payType = h5Config.payType;
                            XYConfig.payUrl = h5Config.payUrl;
                            XYConfig.vipLeft = h5Config.vipLeft;
                            XYConfig.vipRight = h5Config.vipRight;
                            XYConfig.vipXLeft = h5Config.vipXLeft;
                            XYConfig.vipXRight = h5Config.vipXRight;
                            resultCallback.onSuccess(0, null);
                        }
                    }
                });
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }


    /**
     * Reads the push and ad flags, initialises the Soul client and builds the cache interceptor.
     * The cache limit is 1024 * 1024 * 1000 = 1,048,576,000 bytes, computed as a long because of
     * the L suffix.
     */
    public void initSdk(Application application, Bundle bundle) {
        XYConfig.isPush = bundle.getBoolean("isPush", false);
        XYConfig.isGDT = bundle.getBoolean("isGDT", false);
        Soul.litBonfire(application, false);
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(application);
        builder
                .setCacheSize(1024 * 1024 * 1000L)
                .setDebug(false);
        // With isLoadAssets set, the interceptor also serves files from the static assets folder,
        // and AssetLoader indexes the same folder on a background thread.
        if (bundle.getBoolean("isLoadAssets", false)) {
            builder.setAssetsDir("static");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    AssetLoader.getInstance().init(application)
                            .setBasePath("static");

                }
            }.start();
        }

        // Runs last so that init receives the fully configured builder.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    public void setCallback(XYCallback callback) {
        this.callback = callback;
    }

    public void hideProgress() {
        try {
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {

    }

    public void onResumeIntent(Activity activity, Intent intent) {

    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * The WebView's resume and pause follow the activity's; both do nothing before the WebView
     * exists.
     */
    public void onResume(Activity activity) {
        if (webView != null) {
            webView.onResume();
        }
    }


    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onPause(Activity activity) {
        if (webView != null) {
            webView.onPause();
        }
    }




    /**
     * Copies launch options from the bundle and device facts into the static XYConfig fields that
     * requestH5Config and configWebView later read. scale defaults to 0 when absent, and res
     * becomes width*height in pixels, for example 1080*2340.
     */
    protected void loadSdkConfig(Activity activity, Bundle bundle) {
        XYConfig.isTipNoti = ConfigStore.isFirstLaunch(activity);
        XYConfig.isFirst = ConfigStore.isFirstOpen(activity);
        XYConfig.scale = bundle.getInt("scale");
        XYConfig.ginger = bundle.getString("ginger", "");
        XYConfig.etype = bundle.getString("etype", "");
        XYConfig.pushPid = bundle.getString("pushPid", "");
        XYConfig.productName = bundle.getString("productName", "");
        XYConfig.isShowXYPlatform = bundle.getBoolean("isShowXYPlatform", true);
        XYConfig.isLoadAssets = bundle.getBoolean("isLoadAssets", false);
        XYConfig.isPirate = bundle.getBoolean("isPirate", false);
        XYConfig.mustWebGL = bundle.getBoolean("mustWebGL", false);
        XYConfig.isLandscape = bundle.getBoolean("isLandscape", false);
        XYConfig.isSimulator = bundle.getBoolean("isSimulator", false);
        XYConfig.isPCLogin = bundle.getBoolean("isPCLogin", false);
        XYConfig.extraUa = bundle.getString("extraUa", "");
        XYConfig.gameId = bundle.getString("gameId", "");
        XYConfig.release = Build.VERSION.RELEASE;
        XYConfig.appVersion = SystemUtils.getVersionCode(activity);
        XYConfig.appVersionName = SystemUtils.getVersionName(activity);
        XYConfig.sdkVersion = 1;
        XYConfig.sdkVersionName = "1.0";
        XYConfig.appId = DeviceHelper.getAppKey(activity);
        XYConfig.aid = DeviceHelper.getAid(activity);
        XYConfig.packageName = activity.getPackageName();
        XYConfig.model = Build.MODEL;
        XYConfig.mfr = Build.MANUFACTURER;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        XYConfig.res = dm.widthPixels + "*" + dm.heightPixels;
        XYConfig.netType = DeviceHelper.getNetworkType(activity);
        XYConfig.carrier = DeviceHelper.getCarrierName(activity);
        XYConfig.mac = MacAddressUtil.getMacAddress(activity);
        DeviceHelper.processClipboardLinks(activity);
        // A stored id is reused; only an empty one leads to a fresh lookup in initImei.
        XYConfig.imei = ConfigStore.getImei(activity);
        if (TextUtils.isEmpty(XYConfig.imei)) {
            initImei(activity);
        }
        LogUtil.logError("imei = " + XYConfig.imei);
    }

    public void onBackPressed(Activity activity) {
        SystemUtils.showExitDialog(activity);
    }

    /**
     * Replaces whatever is in the container with a new full-size WebView and configures it. The
     * user agent gets a suffix: for appVersion 12, appId abc and an empty extraUa it ends in
     * ;version12;xy_appid=abc.
     */
    protected void configWebView(final Activity activity) {
        webContainer.removeAllViews();
        webView = new WebView(activity);
        webContainer.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings ws = webView.getSettings();
        String oldUa = ws.getUserAgentString();
        String newUa = oldUa + ";version" + XYConfig.appVersion + ";xy_appid=" + XYConfig.appId + XYConfig.extraUa;
        ws.setUserAgentString(newUa);
        LogUtil.logError("UserAgent = " + oldUa + ";version" + XYConfig.appVersion + ";xy_appid=" + XYConfig.appId + XYConfig.extraUa);
        ws.setTextZoom(100);
        ws.setSupportZoom(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setLoadsImagesAutomatically(true);
        // When offline, the WebView uses cached pages when they are present instead of going to
        // the network.
        if (ConfigStore.isNetworkConnected(activity)) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setAppCachePath(activity.getFilesDir().getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Only 120, 160 and 240 dpi get an explicit zoom density; other densities keep the
        // default.
        if (densityDpi == 120) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 160) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 240) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        // This call comes after the files-directory one, so the app cache path ends up as the
        // cache directory.
        ws.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        ws.setSupportMultipleWindows(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
    }


    /**
     * Re-applies the keep-screen-on flag and always returns false.
     */
    public boolean shouldFinish(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemUtils.disableHiddenApiWarning();
        return false;
    }

    public void onStop(Activity activity) {

    }

    public void onRestart(Activity activity) {
    }



    public void onPostCreate(Activity activity) {
    }

    /**
     * Stops a running X5 countdown so it loads nothing into the destroyed activity, destroys and
     * drops the WebView so the next load rebuilds it, and cancels any toast that is still showing.
     */
    public void onDestroy(Activity activity) {
        if (x5LoadTimer != null) {
            x5LoadTimer.cancel();
            x5LoadTimer = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        ToastUtils.cancelToast();
    }

    /**
     * Resources are looked up by name at runtime. The inflated view, with its title and scrollable
     * content text, is handed to UpdateChecker, which runs the check.
     */
    protected void showUpdateDialog(Activity activity) {
        View view = activity.getLayoutInflater().inflate(ResourceUtils.getResId(activity, "layout", "show_update_app"),null);
        ((TextView) view.findViewById(ResourceUtils.getResId(activity,"id","tv_title"))).setText(activity.getString(ResourceUtils.getResId(activity,"string","download_title")));
        TextView sb = view.findViewById(ResourceUtils.getResId(activity,"id","tv_content"));
        sb.setText(activity.getString(ResourceUtils.getResId(activity,"string","download_dialog_content")));
        sb.setMovementMethod(ScrollingMovementMethod.getInstance());
        new UpdateChecker(activity, false, view, "").checkUpdate();
    }

    /**
     * The reply body has its first and last characters removed before JSON parsing. On status 1,
     * the msg value without its first character is appended to a fixed image base and passed to
     * DeviceHelper for caching. A body shorter than two characters, an empty msg or bad JSON
     * throws, and the exception is caught and logged.
     */
    protected void loadRegisterImage(final Activity activity) {
        Soul.loopGet("https://www.gamesdk.example/h5/dataapi/getRegisterImg")
                .params("gid", XYConfig.gameId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String content = response.body().substring(1, response.body().length() - 1);
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.optInt("status") == 1) {
                                String url = "http://static.gameimg.example/cn" + jsonObject.optString("msg").substring(1);
                                DeviceHelper.cacheLoginBackground(activity, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
