/*
 * Runs a web-game shell. On creation it stores device and app identifiers in preferences, starts
 * one of several login routes, and after a login loads either the game URL or a platform page into
 * the inherited webView, one second later. Pages call back through a bridge registered as "JS" to
 * log out, switch accounts, report roles, pay and start order checks; XYConfig.isLandscape picks
 * which bridge is used. Order checks are checkorder URLs kept as a JSON array in SpUtils, and a
 * countdown timer polls each one until the server returns a body other than "0", which is then
 * reported to the statistics channel that matches the logged-in user. Lifecycle hooks forward to
 * the analytics and push modules that initSdk set up, and pay settings fetched by requestH5Config
 * are copied into XYPayCenter's config.
 */
package com.xy;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.GdtUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.sdk.common.BaseWebActivity;
import com.xy.sdk.common.web.BaseJsBridge;
import com.xy.sdk.common.web.BaseWebChromeClient;
import com.xy.sdk.common.web.BaseWebViewClient;
import com.xy.sdk.common.device.AppStatusManager;
import com.xy.sdk.common.device.ConfigStore;
import com.xy.sdk.common.device.DeviceHelper;
import com.xy.common.xysdk.util.SpUtils;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.callback.XYCallback;
import com.xy.sdk.network.bean.ScanLogin;
import com.xy.sdk.network.bean.XYCommonResp;
import com.xy.sdk.util.LogUtil;
import com.xy.sdk.util.SystemUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseWebActivity's delegate hooks. initSdk must run before the lifecycle hooks for
 * touTiaoAppName to be set; while it is empty, the TeaAgent calls in those hooks are skipped.
 */
public class LoginActivityDelegate extends BaseWebActivity {

    /**
     * Snapshot of PreferenceUtils.isUserLogout, refreshed at the start of every startLogin call;
     * loginWithUser reads it to send a logged-out user straight to the game URL.
     */
    private boolean userLoggedOut;

    /**
     * Back-press times from SystemClock.uptimeMillis. Index 0 holds the press that last showed the
     * exit toast and index 1 the current press. Both start at 0, so on a device that has been up
     * for more than a second the first press passes the 1000 ms gap check.
     */
    private long[] lastBackPressTimes = new long[2];
    /**
     * Filled from metadata in initSdk. While it is empty, TeaAgent was not initialized, and
     * onStart, onResume, onPause and onActivityCreated all skip their TeaAgent calls.
     */
    String touTiaoAppName = "";

    /**
     * SpUtils key for a JSON array of checkorder URLs still awaiting confirmation. checkPayStatus
     * appends to it, removeCheckUrl prunes it, and the checkPayStatus("") call in loginWithUser
     * replays it.
     */
    private final String checkUrlListKey = "check_url_list";

    // JS调用的方法
    class PortraitJsBridge extends BaseJsBridge {
        /**
         * Bridge used when XYConfig.isLandscape is false and registered under the name "JS".
         * nativeLogin, createRole and queryOrder post their work to the UI thread because
         * JavaScript calls arrive on another thread.
         */
        public PortraitJsBridge(Activity activity, WebView webView) {
            super(activity, webView);
        }

        // 登陆接口
        @JavascriptInterface
        public void nativeLogin(String loginParams) {
            // Set before posting, so the loginWithUser reached through the new login takes the
            // direct game-URL branch instead of the platform page. It is set even when the action
            // field is neither "1" nor "2".
            loadingInProgress = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set before the action is parsed, so an unknown action still leaves the
                        // flag true.
                        XYLoginCenter.instance().isUserLogout = true;
                        // The first comma-separated field picks the action: "1" logs out and
                        // starts a fresh login, "2" starts a login in switch-user mode; "2,abc"
                        // switches, for example. A null argument throws inside the try and ends in
                        // the failure toast.
                        String[] split = loginParams.split(",");
                        if("1".equals(split[0])) {
                            XYLoginCenter.instance().logout(activity);
                            startLogin(activity, false, false);
                            // The background cover is shown again after logout and stays until
                            // ProgressWebChromeClient sees a load reach 100 and hides it.
                            if (LoginActivityDelegate.this.webView != null && bgImageView.getVisibility() == View.GONE) {
                                bgImageView.setVisibility(View.VISIBLE);
                            }
                        } else if("2".equals(split[0])){
                            startLogin(activity, true, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity, "账号操作失败，请重新再试！");
                    }
                }
            });
        }

        // 创建角色接口
        @JavascriptInterface
        public void createRole(final String roleId) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Role ids are reported to UcStats only for users whose isUC() is true; for
                    // any other user the call does nothing.
                    if (XYLoginCenter.instance().getLoginUser().isUC()) {
                        UcStats.reportRole(roleId);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void close() {
            // Unlike the other bridge methods, close is not posted to the UI thread, so
            // UcStats.exitApp runs on the JavaScript thread before BaseJsBridge closes.
            if (XYLoginCenter.instance().getLoginUser().isUC()) {
                UcStats.exitApp();
            }
            super.close();
        }

        // 订单查询
        @JavascriptInterface
        public void queryOrder(final String version, final String signed, final String accessToken, final String channelId, final String channelName,
                               final String appOrderId, final String orderId, final String totalFee,
                               final String signType, final String callbackInfo, final String ext, final String userId,
                               final String serverId) {
            LogUtil.logError("queryOrder 调用 = " + XYLoginCenter.instance().getLoginUser().from);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds an order check only for isUC, isTouTiao or isBaidu users, or for
                    // XYConfig.isGDT builds; the signature, token and channel arguments are not
                    // used. With appOrderId "A1", userId "9", serverId "3" and totalFee "6", the
                    // query becomes
                    // app_order_id=A1&uid=9&gid=<gameId>&sid=3&money=6&appid=<appId>. The values
                    // are appended as given.
                    if(XYLoginCenter.instance().getLoginUser().isUC() || XYLoginCenter.instance().getLoginUser().isTouTiao() || XYLoginCenter.instance().getLoginUser().isBaidu() || XYConfig.isGDT) {
                        StringBuilder builder = new StringBuilder("https://www.h5games.example/h5/api/checkorder?");
                        builder.append("app_order_id=");
                        builder.append(appOrderId);
                        builder.append("&uid=");
                        builder.append(userId);
                        builder.append("&gid=");
                        builder.append(XYConfig.gameId);
                        builder.append("&sid=");
                        builder.append(serverId);
                        builder.append("&money=");
                        builder.append(totalFee);
                        builder.append("&appid=");
                        builder.append(XYConfig.appId);
                        // The from parameter is added only when the logged-in user's from field is
                        // non-empty.
                        if(!TextUtils.isEmpty(XYLoginCenter.instance().user.from)) {
                            builder.append("&from=");
                            builder.append(XYLoginCenter.instance().user.from);
                        }
                        LogUtil.logError(builder.toString());
                        // checkPayStatus persists the URL before polling starts, so a check cut
                        // short by process death resumes after the next login through
                        // checkPayStatus("").
                        checkPayStatus(activity, builder.toString());
                    }
                }
            });
        }

    }

    /**
     * Landscape counterpart registered under the same "JS" name. Its nativeLogin records the
     * logout in PreferenceUtils instead of setting loadingInProgress, and it adds allPay.
     */
    class LandscapeJsBridge extends BaseJsBridge {

        public LandscapeJsBridge(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @JavascriptInterface
        public void nativeLogin(String loginParams) {
            LogUtil.logError("nativeLogin");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        XYLoginCenter.instance().isUserLogout = true;
                        String[] split = loginParams.split(",");
                        if("1".equals(split[0])) {
                            // Persisted here, then read into userLoggedOut by the startLogin
                            // below, which makes loginWithUser load the game URL.
                            PreferenceUtils.setUserLogout(activity, true);
                            startLogin(activity, false, false);
                        } else if("2".equals(split[0])){
                            startLogin(activity, true, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity, "账号操作失败，请重新再试！");
                    }
                }
            });
        }

        @JavascriptInterface
        public void allPay(String version, final String resourceId, final String accessToken, final String channelId, final String channelName,
                           final String appOrderId, final String productId, final String totalFee, final String signType,
                           final String callbackInfo, final String ext, final String  userId, final String serverId) {
            LogUtil.logError("allPay");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When XYPayCenter's config already has both payType and payUrl, the pay
                    // dialog opens at once. Otherwise requestH5Config type "2" is fetched first
                    // and its values are copied in, and a failed fetch only shows a toast.
                    if(XYPayCenter.instance().config != null && !TextUtils.isEmpty(XYPayCenter.instance().config.payType) && !TextUtils.isEmpty(XYPayCenter.instance().config.payUrl)) {
                        // resourceId is written to the shared config before the dialog opens in
                        // both branches, so the dialog sees the current item.
                        XYPayCenter.instance().config.resourceId = resourceId;
                        XYPayCenter.instance().startPayDialog(activity, new XYPayCallback() {
                            @Override
                            public void onPayComplete(String msg) {

                            }

                            @Override
                            public void onPayError(String error) {

                            }
                        }, totalFee, userId, channelId, resourceId, productId, accessToken, XYConfig.gameId, serverId, appOrderId);
                    } else {
                        requestH5Config(activity, "2", new XYCallback() {
                            @Override
                            public void onSuccess(int code, Bundle result) {
                                if(XYPayCenter.instance().config == null) {
                                    XYPayCenter.instance().config = new com.xy.common.xysdk.data.XYConfig();
                                }
                                XYPayCenter.instance().config.resourceId = resourceId;
                                XYPayCenter.instance().config.payType = XYConfig.payType;
                                XYPayCenter.instance().config.payUrl = XYConfig.payUrl;
                                XYPayCenter.instance().config.vipLeft = XYConfig.vipLeft;
                                XYPayCenter.instance().config.vipRight = XYConfig.vipRight;
                                XYPayCenter.instance().config.vipXLeft = XYConfig.vipXLeft;

                                XYPayCenter.instance().startPayDialog(activity, new XYPayCallback() {
                                    @Override
                                    public void onPayComplete(String msg) {

                                    }

                                    @Override
                                    public void onPayError(String error) {

                                    }
                                }, totalFee, userId, channelId, resourceId, productId, accessToken, XYConfig.gameId, serverId, appOrderId);
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtils.showToast(activity, "参数获取失败，请重新再试");
                            }
                        });
                    }
                    // Runs at once, whichever pay branch was taken and before any config fetch
                    // returns. Only isUC and isTouTiao users get a check here; unlike the portrait
                    // queryOrder, Baidu and GDT cases are not included.
                    if(XYLoginCenter.instance().getLoginUser().isUC() || XYLoginCenter.instance().getLoginUser().isTouTiao()) {
                        StringBuilder builder = new StringBuilder("https://www.h5games.example/h5/api/checkorder?");
                        builder.append("app_order_id=");
                        builder.append(appOrderId);
                        builder.append("&uid=");
                        builder.append(userId);
                        builder.append("&gid=");
                        builder.append(XYConfig.gameId);
                        builder.append("&sid=");
                        builder.append(serverId);
                        builder.append("&money=");
                        builder.append(totalFee);
                        builder.append("&appid=");
                        builder.append(XYConfig.appId);
                        if(!TextUtils.isEmpty(XYLoginCenter.instance().user.from)) {
                            builder.append("&from=");
                            builder.append(XYLoginCenter.instance().user.from);
                        }
                        LogUtil.logError(builder.toString());
                        checkPayStatus(activity, builder.toString());
                    }
                }
            });
        }
    }

    @Override
    public void setupActivity(Activity activity, Bundle saveInstanceBundle) {
        super.setupActivity(activity, saveInstanceBundle);
        if(XYConfig.mustWebGL) {
            // With WebGL required, the inherited engine load timeout is raised to 30000 ms, which
            // is 30 s.
            x5LoadTimeout = 30000;
        }
        LogUtil.logError("参数初始化完成");
        loadRegisterImage(activity);
        // Fetches config type "1" during setup. On success the static XYConfig pay fields are
        // copied into XYPayCenter's config, which is created if it is null. On failure the earlier
        // config is left as it was.
        requestH5Config(activity, "1", new XYCallback() {
            @Override
            public void onSuccess(int code, Bundle result) {
                if(XYPayCenter.instance().config == null) {
                    XYPayCenter.instance().config = new com.xy.common.xysdk.data.XYConfig();
                }
                XYPayCenter.instance().config.payType = XYConfig.payType;
                XYPayCenter.instance().config.payUrl = XYConfig.payUrl;
                XYPayCenter.instance().config.vipLeft = XYConfig.vipLeft;
                XYPayCenter.instance().config.vipRight = XYConfig.vipRight;
                XYPayCenter.instance().config.vipXLeft = XYConfig.vipXLeft;
            }
            @Override
            public void onFail(int code, String msg) {

            }
        });

    }

    @Override
    protected void configWebView(Activity activity) {
        super.configWebView(activity);
        // Both bridges use the name "JS", so page script calls the same object in either
        // orientation and only the set of available methods differs.
        if(XYConfig.isLandscape) {
            webView.addJavascriptInterface(new LandscapeJsBridge(activity, webView), "JS");
        } else {
            webView.addJavascriptInterface(new PortraitJsBridge(activity, webView), "JS");
        }
        webView.setWebChromeClient(new ProgressWebChromeClient(activity));
        // In simulator builds both intercept overloads return null, which leaves every request to
        // the engine's normal loading; other builds use BaseWebViewClient's handling.
        if (XYConfig.isSimulator) {
            webView.setWebViewClient(new SimulatorWebViewClient(activity));
        } else {
            webView.setWebViewClient(new BaseWebViewClient(activity));
        }
        LogUtil.logError("initWebView    初始化完成");
    }

    class ProgressWebChromeClient extends BaseWebChromeClient {

        /**
         * Chrome client that removes the background cover and the progress view when a load
         * completes. Its static upload callbacks are completed in onActivityResult.
         */
        public ProgressWebChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LogUtil.logError("onProgressChanged = " + newProgress);
            // Only a value of exactly 100 counts as finished; intermediate progress is only
            // logged.
            if (newProgress == 100) {
                if (LoginActivityDelegate.this.webView != null && bgImageView.getVisibility() != View.GONE) {
                    bgImageView.setVisibility(View.GONE);
                }
                hideProgress();
            }
        }
    }

    @Override
    public void initSdk(Application application, Bundle metaData) {
        super.initSdk(application, metaData);
        // The isSimulator metadata flag switches QbSdk to the system WebView, and it has to do so
        // before initX5Environment below runs.
        if(metaData.getBoolean("isSimulator", false)) {
            QbSdk.forceSysWebView();
        }
        // Lets the engine download over mobile data. The listener only logs download, install and
        // progress codes.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int resultCode) {
                LogUtil.logError("onDownloadFinish = " + resultCode);
            }
            @Override
            public void onInstallFinish(int resultCode) {
                LogUtil.logError("onInstallFinish = " + resultCode);
            }
            @Override
            public void onDownloadProgress(int progress) {
                LogUtil.logError("onDownloadProgress = " + progress);
            }
        });
        QbSdk.initX5Environment(application, x5InitCallback);

        // appId and aid must be set before the TeaAgent channel below, which joins them with a
        // dash; appId "100" and aid "7" give the channel "100-7".
        XYConfig.appId = DeviceHelper.getAppKey(application);
        XYConfig.aid = DeviceHelper.getAid(application);

        // Missing metadata defaults to aid 0 and an empty name. An empty name skips TeaAgent
        // initialization and disables the TeaAgent lifecycle calls in this class.
        int touTiaoAid = metaData.getInt("touTiaoAId", 0);
        touTiaoAppName = metaData.getString("touTiaoAppName", "");
        if(!TextUtils.isEmpty(touTiaoAppName)) {
            TeaConfig config = TeaConfigBuilder.create(application)
                    .setAppName(touTiaoAppName)
                    .setAid(touTiaoAid)
                    .setChannel(XYConfig.appId + "-" + XYConfig.aid)
                    .createTeaConfig();
            TeaAgent.init(config);
        }

        // UcStats is initialized only when UCAppId is non-empty, and BaiduStats only when
        // BaiduAppId is nonzero.
        String UCAppId = metaData.getString("UCAppId", "");
        String UCAppName = metaData.getString("UCAppName", "");
        if (!TextUtils.isEmpty(UCAppId)) {
            UcStats.init(application, UCAppId, UCAppName);
        }
        long BaiduAppId = metaData.getLong("BaiduAppId", 0);
        String BaiduAppKey = metaData.getString("BaiduAppKey", "");
        if (BaiduAppId != 0) {
            BaiduStats.init(application, BaiduAppId, BaiduAppKey);
        }

        if(XYConfig.isGDT) {
            String channelAppId = metaData.getString("channelAppId", "");
            String channelAppKey = metaData.getString("channelAppKey", "");
            GdtUtils.initGdt(application, channelAppId, channelAppKey);
        }

        if(XYConfig.isPush) {
            try {
                // The push module is reached by reflection. If its class or method is absent, the
                // exception is caught and only logged, and startup goes on. invoke gets the Class
                // object as receiver, which Java ignores when the method is static.
                Class<?> aClass = Class.forName("com.xy.sdk.push.XYPush");
                Method oncreateMethod = aClass.getDeclaredMethod("initApplication", Application.class, Bundle.class);
                oncreateMethod.invoke(aClass, application, metaData);
            } catch (Exception e) {
                LogUtil.logError("pushError = " + e.toString());
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        // Gated like the other TeaAgent calls, so nothing runs when initSdk set no app name.
        if(!TextUtils.isEmpty(touTiaoAppName)) {
            TeaAgent.onPause(activity);
        }
    }

    @Override
    public void onCreate(final Activity activity, Bundle saveInstanceBundle) {
        super.onCreate(activity, saveInstanceBundle);
         //背景图片
        int id = ResourceUtils.getResId(activity, "drawable", "loginbg");
        // The "loginbg" drawable is looked up by name, and the default background stays when the
        // lookup does not give a positive id.
        if (id > 0) {
            bgImageView.setImageResource(id);
        }
        showUpdateDialog(activity);
        AppStatusManager.getInstance().start();

        if(XYConfig.isPush) {
            try {
                Class<?> aClass = Class.forName("com.xy.sdk.push.XYPush");
                Method oncreateMethod = aClass.getDeclaredMethod("oncreate", Activity.class, Bundle.class);
                // The push oncreate hook receives a null Bundle, not saveInstanceBundle.
                oncreateMethod.invoke(aClass, activity, null);
            } catch (Exception e) {
                LogUtil.logError("pushError = " + e.toString());
            }
        }

        if(XYConfig.isGDT) {
            GdtUtils.logRestartApp(activity);
        }
        // Called last because initImei ends in startLogin with isStartApp true; the SDK and push
        // setup above is therefore done before any login route starts.
        initImei(activity);
    }
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        long interval = System.currentTimeMillis() - ConfigStore.getLastConfigTime(activity);
        // Config is refreshed when more than 12 * 60 * 60 * 1000 = 43,200,000 ms (12 hours) have
        // passed since the stored config time. A negative interval also triggers a refresh, which
        // happens when the stored time is later than the current clock.
        if(interval < 0 || interval > 12 * 60 * 60 * 1000) {
            requestH5Config(activity, "2", new XYCallback() {
                @Override
                public void onSuccess(int code, Bundle result) {
                    if(XYPayCenter.instance().config == null) {
                        XYPayCenter.instance().config = new com.xy.common.xysdk.data.XYConfig();
                    }
                    XYPayCenter.instance().config.payType = XYConfig.payType;
                    XYPayCenter.instance().config.payUrl = XYConfig.payUrl;
                    XYPayCenter.instance().config.vipLeft = XYConfig.vipLeft;
                    XYPayCenter.instance().config.vipRight = XYConfig.vipRight;
                    XYPayCenter.instance().config.vipXLeft = XYConfig.vipXLeft;

                }
                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
        if(!TextUtils.isEmpty(touTiaoAppName)) {
            TeaAgent.onResume(activity);
        }
        if(XYConfig.isLandscape) {
            XYSdk.onResume(activity);
        }

        // Reported on every resume, with no channel check, unlike the UC and GDT reports
        // elsewhere.
        BaiduStats.reportAppStart();

        if(XYConfig.isGDT) {
            GdtUtils.logStartApp(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (!TextUtils.isEmpty(touTiaoAppName)) {
            TeaAgent.onPause(activity);
        }
        if(XYConfig.isLandscape) {
            XYSdk.onPause(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        if(!TextUtils.isEmpty(touTiaoAppName)) {
            TeaAgent.onResume(activity);
        }
    }

    /**
     * Writes the identifiers and flags that pages read back through ConfigStore, then starts the
     * first login. "once" is reset to "none" on each call, and loginWithUser may later set it to
     * "once".
     */
    public void initImei(final Activity activity) {
        ConfigStore.putPrefString(activity, "once", "none");
        ConfigStore.putPrefString(activity, "macaddr", XYConfig.mac);
        ConfigStore.putPrefString(activity, "aid", XYConfig.aid);
        ConfigStore.putPrefString(activity, "gameid", XYConfig.gameId);
        ConfigStore.putPrefString(activity, "appid", XYConfig.appId);
        ConfigStore.putPrefString(activity, "design_id", XYConfig.desginId);
        ConfigStore.putPrefString(activity, "version", "" + XYConfig.appVersion);
        ConfigStore.putPrefString(activity, "package", activity.getPackageName());
        ConfigStore.putPrefString(activity, "bd_vid", XYConfig.bdVid);
        ConfigStore.putPrefString(activity, "isNativeLogin", "yes");
        ConfigStore.putPrefString(activity, "imei", XYConfig.imei);
        if(XYConfig.isLandscape) {
            // "ball" is written as "no" only in landscape; in portrait any earlier stored value is
            // left unchanged.
            ConfigStore.putPrefString(activity, "ball", "no");
        }

        PreferenceUtils.setIMEI(activity, XYConfig.imei);
        XYPayCenter.instance().gameId = XYConfig.gameId;

        // isStartApp true is the only way the PC-token and clipboard-link routes in startLogin can
        // be taken.
        startLogin(activity, false, true);
    }

    private void startLogin(Activity activity, boolean isSwitchUser, boolean isStartApp) {
        // Read on every call, so a logout saved by the landscape bridge just before this call is
        // seen here.
        userLoggedOut = PreferenceUtils.isUserLogout(activity);
        // Token login is tried only at app start with isPCLogin set. Stored uid and token that are
        // both non-empty go to loginByToken with the stored type. Failing that, a clipboard login
        // link on a first open also goes to loginByToken, with the stored values read again from
        // ConfigStore. Any token-login failure falls back to xyLogin.
        if(isStartApp && XYConfig.isPCLogin) {
            String pcUid = ConfigStore.getPcUid(activity);
            String pcToken = ConfigStore.getPcToken(activity);
            String pcType = ConfigStore.getPcType(activity);
            if(!TextUtils.isEmpty(pcUid) && !TextUtils.isEmpty(pcToken)) {
                // The success callback is empty because loginByToken itself loads the play URL and
                // installs the login callback.
                loginByToken(activity, pcType, pcUid, pcToken, new XYCallback() {
                    @Override
                    public void onSuccess(int code, Bundle result) {

                    }
                    @Override
                    public void onFail(int code, String msg) {
                        XYLoginCenter.instance().xyLogin(activity, new XYLoginCallback() {
                            @Override
                            public void onLoginSuccess(XYUserInfo info) {
                                loginWithUser(activity, info);
                            }
                            @Override
                            public void onLoginError(String error) {

                            }
                            @Override
                            public void onLoginCancel() {

                            }
                            // Same body in all four XYLoginCallback copies (three in this method,
                            // one in loginByToken), so a change has to be made in each. Landscape
                            // restarts the login, and PC credentials are cleared so the next start
                            // does not auto-login with them.
                            @Override
                            public void onLogout() {
                                if(XYConfig.isLandscape) {
                                    startLogin(activity, false, false);
                                }
                                if(XYConfig.isPCLogin) {
                                    ConfigStore.setPcUid(activity, "");
                                    ConfigStore.setPcToken(activity, "");
                                    ConfigStore.setPcType(activity, "");
                                }
                            }
                            @Override
                            public void onExit() {
                                // Exit ends both the activity and the process.
                                activity.finish();
                                System.exit(0);
                            }
                        }, isSwitchUser);
                        // The fade animations are applied right after xyLogin so they affect the
                        // transition it starts.
                        activity.overridePendingTransition(ResourceUtils.getResId(activity, "anim", "xyyou_fade_in"), ResourceUtils.getResId(activity, "anim", "xyyou_fade_out"));
                    }
                });
                // Returning here keeps the default xyLogin below from running alongside the token
                // login.
                return;
            } else {
                if(DeviceHelper.hasLoginClipboardLink(activity) && XYConfig.isFirst) {
                    loginByToken(activity, ConfigStore.getPcType(activity), ConfigStore.getPcUid(activity), ConfigStore.getPcToken(activity), new XYCallback() {
                        @Override
                        public void onSuccess(int code, Bundle result) {

                        }
                        @Override
                        public void onFail(int code, String msg) {
                            XYLoginCenter.instance().xyLogin(activity, new XYLoginCallback() {
                                @Override
                                public void onLoginSuccess(XYUserInfo info) {
                                    loginWithUser(activity, info);
                                }
                                @Override
                                public void onLoginError(String error) {

                                }
                                @Override
                                public void onLoginCancel() {

                                }
                                @Override
                                public void onLogout() {
                                    if(XYConfig.isLandscape) {
                                        startLogin(activity, false, false);
                                    }
                                    if(XYConfig.isPCLogin) {
                                        ConfigStore.setPcUid(activity, "");
                                        ConfigStore.setPcToken(activity, "");
                                        ConfigStore.setPcType(activity, "");
                                    }
                                }
                                @Override
                                public void onExit() {
                                    activity.finish();
                                    System.exit(0);
                                }
                            }, isSwitchUser);
                            activity.overridePendingTransition(ResourceUtils.getResId(activity, "anim", "xyyou_fade_in"), ResourceUtils.getResId(activity, "anim", "xyyou_fade_out"));
                        }
                    });
                    return;
                }
            }
        }
        // Default route: used for switch-user calls, non-start calls, and start-up when neither
        // token route applies.
        XYLoginCenter.instance().xyLogin(activity, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo info) {
                loginWithUser(activity, info);
            }
            @Override
            public void onLoginError(String error) {

            }
            @Override
            public void onLoginCancel() {

            }
            @Override
            public void onLogout() {
                if(XYConfig.isLandscape) {
                    startLogin(activity, false, false);
                }
                if(XYConfig.isPCLogin) {
                    ConfigStore.setPcUid(activity, "");
                    ConfigStore.setPcToken(activity, "");
                    ConfigStore.setPcType(activity, "");
                }
            }
            @Override
            public void onExit() {
                activity.finish();
                System.exit(0);
            }
        }, isSwitchUser);
        activity.overridePendingTransition(ResourceUtils.getResId(activity, "anim", "xyyou_fade_in"), ResourceUtils.getResId(activity, "anim", "xyyou_fade_out"));
    }

    private void loginWithUser(final Activity activity, XYUserInfo info) {
        // Binds the push alias to the user id, IMEI and pushPid by reflection; a missing push
        // module is only logged.
        if(XYConfig.isPush) {
            try {
                Class<?> aClass = Class.forName("com.xy.sdk.push.XYPush");
                Method setAliasMethod = aClass.getDeclaredMethod("setAlias", Activity.class, String.class, String.class, String.class);
                setAliasMethod.invoke(aClass, activity, info.id, XYConfig.imei, XYConfig.pushPid);
            } catch (Exception e) {
                LogUtil.logError("pushError = " + e.toString());
            }
        }

        // Stored before the URL is built so pages can read the native session from ConfigStore
        // whichever URL is loaded.
        ConfigStore.putPrefString(activity, "native_token", info.token);
        ConfigStore.putPrefString(activity, "native_uid", info.id);
        String url;
        // The game URL is loaded directly on a first open, in landscape, after a bridge logout,
        // after a stored logout, or when the platform page is hidden; otherwise the platform route
        // is used.
        if(XYConfig.isFirst || XYConfig.isLandscape || loadingInProgress || userLoggedOut || (!XYConfig.isShowXYPlatform)) {
            // sid is fixed at 0. The token and uid are appended as given.
            url = XYConfig.playGameUrl + "?appid=" + XYConfig.appId + "&aid=" + XYConfig.aid + "&gameid=" + XYConfig.gameId + "&native_token=" + info.token + "&sid=0&native_uid=" + info.id;
            String memTotal = SystemUtils.getMemTotal(activity);
            String cpuHardware = SystemUtils.getCpuHardware();
            String cpuFrequency = "" + SystemUtils.getCpuFrequency();
            JSONObject sysInfo = new JSONObject();
            // Stays "" if the JSON build or URL encoding throws, in which case the URL ends with
            // "&sysinfo=". Otherwise it holds the URL-encoded JSON of RAM, CPU, model, resolution,
            // OS release and app version.
            String encodeSysInfo = "";
            try {
                sysInfo.put("ram", memTotal); //  运行内存
                sysInfo.put("cpuModel", cpuHardware);
                sysInfo.put("cpuFrequency", cpuFrequency);
                sysInfo.put("mobileModel", XYConfig.model);
                sysInfo.put("resolution", XYConfig.res);
                sysInfo.put("androidSDK", Build.VERSION.RELEASE);
                sysInfo.put("appVersion", XYConfig.appVersionName);
                encodeSysInfo = URLEncoder.encode(sysInfo.toString(),"UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&sysinfo=" + encodeSysInfo;
        } else {
            // One-shot: the history-login flag becomes "once" in preferences and is then switched
            // off.
            if(ConfigStore.isShowHistoryLogin(activity)) {
                ConfigStore.putPrefString(activity, "once", "once");
                ConfigStore.setShowHistoryLogin(activity, false);
            }
            // gameId "79" gets a native-login check page that carries the token and uid; every
            // other game gets the fixed loading page.
            if(XYConfig.gameId.equals("79")) {
                url = "https://www.h5games.example/h5/account/checknativelogin?callback=?" + "&native_token=" + info.token + "&native_uid=" + info.id;
            } else {
                url = "https://www.h5games.example/h5platform/ios/loading.html";
            }
        }

        // An empty URL makes checkPayStatus restart polling for every order URL still stored from
        // earlier sessions.
        checkPayStatus(activity, "");
        LogUtil.logError("isTbsInit = " + x5Initialized);

        final String finalUrl = url;
        // new Handler() binds to the calling thread's Looper, so this has to run on a thread that
        // has one, such as the UI thread; the URL loads 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadUrl(activity, finalUrl);
            }
        }, 1000);
        ToastUtils.showToast(activity, "登录成功，正在加载游戏...");
        ConfigStore.setFirstOpen(activity, false);
    }

    @Override
    public void onBackPressed(final Activity activity) {
        // Landscape uses the base back handling. Portrait uses a double-press-to-exit scheme.
        if(XYConfig.isLandscape) {
            super.onBackPressed(activity);
        } else {
            lastBackPressTimes[1] = SystemClock.uptimeMillis();
            // Example: a press at 50,000 ms that shows the toast stores 50,000 in index 0; a
            // second press at 50,600 ms is 600 ms later, below 1000, so the app exits.
            if (lastBackPressTimes[1] - lastBackPressTimes[0] >= 1000) {
                // With no page loaded, the press only arms the exit toast. This check comes first
                // so the getUrl().contains call below never sees null.
                if(webView == null || TextUtils.isEmpty(webView.getUrl())) {
                    lastBackPressTimes[0] = lastBackPressTimes[1];
                    ToastUtils.showToast(activity, "  再按一次退出游戏  ");
                    return;
                }
                // On the platform index page, back does not navigate and only arms the exit toast.
                if(webView != null && webView.getUrl().contains("www.h5games.example/h5platform/index.html")) {
                    lastBackPressTimes[0] = lastBackPressTimes[1];
                    ToastUtils.showToast(activity, "  再按一次退出游戏  ");
                } else if (webView != null && webView.canGoBack()) {
                    if(XYConfig.isShowXYPlatform) {
                        // goBack does not update index 0, so a quick press after navigating back
                        // can still exit if it falls within 1000 ms of the last toast.
                        webView.goBack();
                    } else {
                        lastBackPressTimes[0] = lastBackPressTimes[1];
                        ToastUtils.showToast(activity, "  再按一次退出游戏  ");
                    }
                } else {
                    lastBackPressTimes[0] = lastBackPressTimes[1];
                    ToastUtils.showToast(activity, "  再按一次退出游戏  ");
                }
            } else {
                LogUtil.logError("finish");
                // Exit is reported for UC users before the activity finishes and the process ends.
                if(XYLoginCenter.instance().getLoginUser().isUC()) {
                    UcStats.exitApp();
                }
                activity.finish();
                System.exit(0);
            }
        }
    }

    private void checkPayStatus(Activity activity, String url) {
        LogUtil.logError("checkPayStatus");
        // A non-empty URL is appended to the stored list and polled. An empty URL replays every
        // stored non-empty URL.
        if(!TextUtils.isEmpty(url)) {
            String urlJson = (String) SpUtils.getValue(activity, checkUrlListKey, "");
            JSONArray jsonArray;
            try {
                // new JSONArray("") throws JSONException, so an empty or corrupt store starts over
                // as an empty array.
                jsonArray = new JSONArray(urlJson);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = new JSONArray();
            }
            // Entries are not de-duplicated; the same URL added twice is stored twice and gets two
            // timers.
            jsonArray.put(url);
            SpUtils.putValue(activity, checkUrlListKey, jsonArray.toString());
            queryOrder(activity, url);
        } else {
            String urlJson = (String) SpUtils.getValue(activity, checkUrlListKey, "");
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(urlJson);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = new JSONArray();
            }
            if(jsonArray.length() > 0) {
                int length = jsonArray.length();
                // Each stored non-empty URL gets its own timer, so calling the replay twice starts
                // two timers per URL.
                for(int i = 0; i < length; i++) {
                    String item = jsonArray.optString(i);
                    if(!TextUtils.isEmpty(item)) {
                        queryOrder(activity, item);
                    }
                }
            }
        }
    }

    /**
     * Removes the first stored entry equal to item and rewrites the list without empty entries.
     * Example: ["a","","a","b"] with item "a" becomes ["a","b"].
     */
    private void removeCheckUrl(Activity activity, String item) {
        String urlJson = (String) SpUtils.getValue(activity, checkUrlListKey, "");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(urlJson);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        List<String> itemList = new ArrayList<>();
        int length = jsonArray.length();
        for(int i = 0; i < length; i++) {
            String jsonItem = jsonArray.optString(i, "");
            if(!TextUtils.isEmpty(jsonItem)) {
                itemList.add(jsonItem);
            }
        }
        int listSize = itemList.size();
        for(int i = 0; i< listSize; i++) {
            if(itemList.get(i).equals(item)) {
                // The break stops after the first match, so a duplicate stays until its own timer
                // removes it.
                itemList.remove(i);
                break;
            }
        }
        SpUtils.putValue(activity, checkUrlListKey, new JSONArray(itemList).toString());
    }

    private void queryOrder(Activity activity, final String item) {
        LogUtil.logError("queryOrder = " + item);
        // Polls every 10,000 ms for up to 240,000 ms, which is roughly 24 requests per order URL.
        new OrderQueryTimer(activity, item, 240 * 1000, 10 * 1000).start();
    }

    /**
     * Each instance owns one order URL and the activity used for preference access; the timer ends
     * either on a confirmed amount or when its 240 s run out.
     */
    private class OrderQueryTimer extends CountDownTimer {
        private String queryUrl;
        private Activity activity;
        OrderQueryTimer(Activity activity, String queryUrl, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.queryUrl = queryUrl;
            this.activity = activity;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            if(!TextUtils.isEmpty(queryUrl)) {
                Soul.loopGet(queryUrl)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.logError("上传金额 = " + response.body());
                                String money = response.body();
                                // A body of "0" means the order is not confirmed yet, and the next
                                // tick polls again. Any other body is treated as the paid amount.
                                if(!response.body().equals("0")) {
                                    // Channels are tried in the order UC, TouTiao, Baidu, and only
                                    // the first match reports; GDT is reported as well when
                                    // XYConfig.isGDT is set.
                                    if(XYLoginCenter.instance().getLoginUser().isUC()) {
                                        UcStats.reportPayment(money);
                                    } else if(XYLoginCenter.instance().getLoginUser().isTouTiao()) {
                                        LogUtil.logError("上报头条支付数据");
                                        try {
                                            // The TouTiao purchase event is sent with fixed
                                            // arguments, not the polled amount.
                                            EventUtils.setPurchase("元宝", "元宝", "1", 1, "支付宝", "人民币", true, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if(XYLoginCenter.instance().getLoginUser().isBaidu()) {
                                        BaiduStats.reportPurchase();
                                        BaiduStats.reportOrder(XYLoginCenter.instance().getLoginUser().id);
                                    }
                                    if(XYConfig.isGDT) {
                                        // The order id is read back from the app_order_id
                                        // parameter of the polled URL.
                                        GdtUtils.logPurchase(XYLoginCenter.instance().getLoginUser().id, Uri.parse(queryUrl).getQueryParameter("app_order_id"), money);
                                        GdtUtils.logCompleteOrder(XYLoginCenter.instance().getLoginUser().id);
                                    }
                                    removeCheckUrl(activity, queryUrl);
                                    // cancel stops further ticks and also prevents onFinish, so
                                    // the URL is removed only once through this path.
                                    OrderQueryTimer.this.cancel();
                                }
                            }
                        });
            }
        }
        @Override
        public void onFinish() {
            // After 240 s without a confirmed amount, the URL is dropped from storage and is not
            // replayed at later logins.
            removeCheckUrl(activity, queryUrl);
        }
    }

    /**
     * Exchanges a stored or linked uid and token for a play URL. On success it sets up the session
     * itself; any failure, whether a non-"0" errNo or a network error, calls callback.onFail(-1,
     * ""), which startLogin uses to fall back to xyLogin.
     */
    private void loginByToken(final Activity activity, final String type, final String uid, final String token, final XYCallback callback) {
        Soul.loopGet("https://www.h5games.example/h5/account/webadlogin")
                .params("uid", uid)
                .params("token",token)
                .params("gid", XYConfig.gameId)
                .params("type", type)
                .execute(new JsonCallback<XYCommonResp<ScanLogin>>(new TypeToken<XYCommonResp<ScanLogin>>() {}) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<ScanLogin>> response) {
                        hideProgress();
                        // errNo "0" marks success; the response's result carries the play URL and
                        // the new tokens.
                        if(response.body().errNo.equals("0")) {
                            ScanLogin login = response.body().result;
                            // The session user is built from the uid that was sent and the
                            // returned mbtoken; the other fields are empty.
                            XYLoginCenter.instance().user = new XYUserInfo(uid, "", "", "", "", login.mbtoken);
                            loadUrl(activity, login.playUrl);
                            ConfigStore.setPcUid(activity, uid);
                            // Stores the token returned by the server, not the one that was sent,
                            // and saves the type as "1" whatever type was passed in.
                            ConfigStore.setPcToken(activity, login.token);
                            ConfigStore.setPcType(activity, "1");
                            ConfigStore.setFirstOpen(activity, false);
                            showProgress();
                            // Installed directly on XYLoginCenter because no xyLogin call happens
                            // on this route; it handles later logout and exit events.
                            XYLoginCenter.instance().callback = new XYLoginCallback() {
                                @Override
                                public void onLoginSuccess(XYUserInfo info) {

                                }
                                @Override
                                public void onLoginError(String error) {

                                }
                                @Override
                                public void onLoginCancel() {

                                }
                                @Override
                                public void onLogout() {
                                    if(XYConfig.isLandscape) {
                                        startLogin(activity, false, false);
                                    }
                                    if(XYConfig.isPCLogin) {
                                        ConfigStore.setPcUid(activity, "");
                                        ConfigStore.setPcToken(activity, "");
                                        ConfigStore.setPcType(activity, "");
                                    }
                                }
                                @Override
                                public void onExit() {
                                    activity.finish();
                                    System.exit(0);
                                }
                            };
                            // Calls this delegate's own onResume so the resume-time work (config
                            // age check, analytics, GDT start) also runs for the new session.
                            onResume(activity);
                        } else {
                            callback.onFail(-1, "");
                        }
                    }
                    @Override
                    public void onError(Response<XYCommonResp<ScanLogin>> response) {
                        super.onError(response);
                        callback.onFail(-1, "");
                    }
                });
    }

    /**
     * Used only when XYConfig.isSimulator is set. Both intercept overloads return null, so no
     * response is substituted.
     */
    class SimulatorWebViewClient extends BaseWebViewClient{

        public SimulatorWebViewClient(Context context) {
            super(context);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, WebResourceRequest request) {
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, String url) {
            return null;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Only the file-chooser request is handled here. uri stays null on cancel or when no data
        // is returned.
        if (requestCode == XYConfig.FILE_CHOOSER_REQUEST_CODE) {
            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            // The multi-file callback takes precedence over the single-uri one, and only one of
            // them receives a value.
            if (ProgressWebChromeClient.uploadCallbackArray != null) {
                Uri[] results = null;
                if (requestCode == XYConfig.FILE_CHOOSER_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String dataString = data.getDataString();
                            ClipData clipData = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                clipData = data.getClipData();
                            }
                            // Multiple selections come from ClipData. A non-null data string then
                            // replaces them with a one-element array, so a single pick wins over
                            // the clip list.
                            if (clipData != null) {
                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    results[i] = item.getUri();
                                }
                            }
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                }
                // Null results signal a cancelled chooser. The callback is cleared after its one
                // delivery so the next chooser can install a new one.
                ProgressWebChromeClient.uploadCallbackArray.onReceiveValue(results);
                ProgressWebChromeClient.uploadCallbackArray = null;
            } else if (ProgressWebChromeClient.uploadCallback != null) {
                // Single-uri variant: receives the picked uri or null, then is cleared the same
                // way.
                ProgressWebChromeClient.uploadCallback.onReceiveValue(uri);
                ProgressWebChromeClient.uploadCallback = null;
            }
        }
    }
}
