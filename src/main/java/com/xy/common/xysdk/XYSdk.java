/*
 * Static entry points that a host game calls from its Application and Activity lifecycle to run
 * the SDK's login, payment, floating item and periodic activation reporting. init stores the game
 * id and app keys. onCreate then initializes the login and pay centers, possibly after a
 * phone-state permission prompt, and registers a per-activity receiver kept in activityReceivers.
 * onResume asks for the reporting loop, so whichever of onResume and initSdk runs second actually
 * starts it. SdkTaskHandler and onDestroy both send encrypted activation data and share one
 * last-sent time in preferences.
 */
package com.xy.common.xysdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.xy.common.payutils.PayUtils;
import com.xy.common.xysdk.update.UpdateChecker;
import com.xy.common.xysdk.api.AccountApi;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.ui.ActivityControlReceiver;
import com.xy.common.xysdk.ui.XYFloatingItem;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.AesUtils;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.sdk.common.bean.XYConfig;
import com.ys.floatingitem.PermissionUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.observers.Subscribers;

public class XYSdk {

    /**
     * Set by onResume so that a start requested before initSdk has created the handler is not
     * lost; initSdk clears it once it posts the message.
     */
    private static boolean sdkStartPending = false;
    /**
     * Created on the first initSdk call with the application context, so it outlives individual
     * activities; message 0 is the only message it uses.
     */
    private static SdkTaskHandler sdkHandler = null;

    private static void initSdk(Activity activity) {
        XYLoginCenter.instance().init(activity);
        XYPayCenter.instance().initConfig(activity,gameId);
        if (sdkHandler == null) {
            sdkHandler = new SdkTaskHandler(activity.getApplicationContext());
        }
        // The hasMessages check keeps the loop single: each run re-posts message 0, so posting
        // again while one is queued would start a second chain.
        if (sdkStartPending && !sdkHandler.hasMessages(0)) {
            sdkHandler.sendEmptyMessage(0);
            Log.i("XYSdk", "sdkTask start");
            sdkStartPending = false;
        }
        Log.i("XYSdk", "init finished");
    }

    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;

    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x0110;

    /**
     * Keyed by activity.toString() so onDestroy can find the receiver that onCreate registered for
     * the same activity; when the map is empty, the loop stops.
     */
    private static final Map<String, BroadcastReceiver> activityReceivers = new HashMap<>();
    /**
     * Set by init and read by initSdk and both report builders; if init never ran, it is null and
     * the reports carry gameid=null.
     */
    protected static String gameId;

    public static void init(Application app, String gId) {
        gameId = gId;
        // If the package lookup fails, the stack trace is printed, the StringUtils fields keep
        // their previous values, and the rest of init still runs.
        try {
            StringUtils.appid = AppInfoUtils.getAppKey(app);
            StringUtils.aid = AppInfoUtils.getAid(app);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInfoUtils.checkClipboardBdVid(app);

        PayUtils.setIsDebug(false);

    }

    public static void initHeadlines(Context context,String appid, String channel, String urls){
        XYPayCenter.instance().initAppLog(context,appid,channel,urls);
    }



    public static void onCreate(Activity activity) {
        Log.i("XYSdk", "onActivityCreate " + activity.getComponentName().toShortString());
        // On API 23 and later, when phone-state access is missing and no rationale is due, the
        // permission is requested and initSdk waits for onRequestPermissionsResult. If a rationale
        // should be shown, no prompt appears and initialization runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        } else {
            initSdk(activity);
        }

        ActivityControlReceiver receiver = new ActivityControlReceiver(activity);
        activity.registerReceiver(receiver, new IntentFilter("activity_control"));
        activityReceivers.put(activity.toString(), receiver);
        Log.i("XYSdk", "registerReceiver " + activity.getComponentName().toShortString());
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                // Initialization runs whether or not the permission was granted.
                initSdk(activity);
                break;
        }
    }

    public static void onResume(Activity activity) {
        Log.i("XYSdk", "onActivityResume " + activity.getComponentName().toShortString());
        try {
            TeaAgent.onResume(activity);
        } catch (Exception e) {
        }
        // The flag is set before the handler check: if initSdk has not run yet, the flag is what
        // lets initSdk start the loop later.
        sdkStartPending = true;
        if (sdkHandler != null && !sdkHandler.hasMessages(0)) {
            sdkHandler.sendEmptyMessage(0);
            Log.i("XYSdk", "sdkTask start");
        }

        // The item is destroyed before it is created so a resume never stacks two floating items;
        // onPause tears it down again.
        if (XYLoginCenter.instance().isLogined() && !XYConfig.isPirate) {
            XYFloatingItem.destroy();
            XYFloatingItem.create(activity);
            Log.i("XYSdk", "create floating item");
            XYFloatingItem.display();
            Log.i("XYSdk", "display floating item");
        }
    }

    public static void onPause(Activity activity) {
        Log.i("XYSdk", "onActivityPause " + activity.getComponentName().toShortString());
        try {
            TeaAgent.onPause(activity);
        } catch (Exception e) {
        }
        if (!XYConfig.isPirate) {
            XYFloatingItem.disappear();
            Log.i("XYSdk", "disappear floating item");
            XYFloatingItem.destroy();
            Log.i("XYSdk", "destroy floating item");
        }
    }

    /**
     * Stops the periodic task once no SDK activity is left and, at most once per day, sends an
     * activation request whose response is ignored.
     */
    public static void onDestroy(Activity activity) {
        Log.i("XYSdk", "onActivityDestroy " + activity.getComponentName().toShortString());

        ToastUtils.showToastForActivity(activity);
        // If unregistering throws, remove is skipped, so the entry stays in the map and the
        // emptiness check below keeps the loop running.
        try {
            String name = activity.toString();
            activity.unregisterReceiver(activityReceivers.get(name));
            activityReceivers.remove(name);
            Log.i("XYSdk", "unregisterReceiver " + activity.getComponentName().toShortString());
        } catch (Exception e) {
            Log.i("XYSdk", "unregisterReceiver error");
            e.printStackTrace();
        }

        if (sdkHandler != null && activityReceivers.isEmpty()) {
            // Once the last SDK activity is gone, removing message 0 stops the five-minute loop,
            // because each run re-posts only from handleMessage.
            sdkHandler.removeMessages(0);
        }
        Log.i("XYSdk", "sdkTask end");

        final Context context = activity.getApplicationContext();
        // Example: a last send on day 40 with now on day 40 of the same year skips, day 41 sends,
        // and any day of a later year sends; a stored time of 0 maps to the epoch year, so it
        // sends.
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(PreferenceUtils.getLastTimeOfSDKConfig(context));
        // At most once per calendar day
        if (now.get(Calendar.YEAR) > last.get(Calendar.YEAR) || now.get(Calendar.YEAR) == last.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) > last.get(Calendar.DAY_OF_YEAR)) {
            AccountApi accountApi = NetworkCenter.instance().createService(AccountApi.class);
            // The timestamp is in seconds; it is passed to AesUtils.encrypt and also sent as the
            // first request argument.
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String encryptedParams = "";
            XYUserInfo loginUser = XYLoginCenter.instance().getLoginUser();
            try {
                String aid = AppInfoUtils.getAid(context);
                String appid = AppInfoUtils.getAppKey(context);
                // With no logged-in user, the uid falls back to the one saved in preferences.
                encryptedParams = AesUtils.encrypt("uid=" + (loginUser != null ? loginUser.id : PreferenceUtils.getUid(context))
                        + "&aid=" + aid
                        + "&appid=" + appid
                        + "&equip=" + PreferenceUtils.getIMEI(context)
                        + "&version=50"
                        + "&package=" + context.getPackageName()
                        + "&gameid=" + gameId
                        + "&etype=android", "ENCRYPTION_KEY_PLACEHOLDER", timestamp);
                // If encryption or encoding throws, encryptedParams keeps its earlier value, which may
                // still be the empty string, and the request is sent anyway.
                encryptedParams = URLEncoder.encode(encryptedParams, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The subscriber discards every callback, so the outcome does not affect the time
            // saved next.
            RxLoader.asyncNetworkSubscribe(accountApi.getLoginGameConfig(timestamp, encryptedParams, "50", "android"), new Subscriber<XYCommonResp<EData>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(XYCommonResp<EData> response) {
                }
            });
            // The time is saved as soon as the request is issued, not when it succeeds.
            // SdkTaskHandler reads the same preference, so this send also defers its next report
            // by five minutes.
            PreferenceUtils.setLastTimeOfSDKConfig(context, System.currentTimeMillis());
            Log.i("XYSdk", "onDestroy requestActiveLogin");
        }
    }

    public static boolean hasPermissionOnActivityResult(Context context) {
        return PermissionUtil.hasPermissionOnActivityResult(context);
    }

    public static void checkUpdate(Activity activity, String url) {
        new UpdateChecker(activity,false).checkUpdate(url);
    }


    /**
     * Handles message 0 by sending the report when it is due and then re-posting itself five
     * minutes later; onDestroy ends this loop by removing the message.
     */
    private static class SdkTaskHandler extends Handler {

        /**
         * A weak reference, so the handler does not keep the context alive; once it is cleared,
         * handleMessage returns without re-posting and the loop ends.
         */
        private WeakReference<Context> contextRef;

        SdkTaskHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            long curTime = System.currentTimeMillis();
            long lastTime = PreferenceUtils.getLastTimeOfSDKConfig(context);
            long diffTime = curTime - lastTime;
            // Runs again once five minutes have passed since the last run
            if (lastTime <= 0 || diffTime < 0 || diffTime > 300000) {
                AccountApi accountApi = NetworkCenter.instance().createService(AccountApi.class);
                String timestamp = System.currentTimeMillis() / 1000 + "";
                String encryptedParams = "";
                XYUserInfo loginUser = XYLoginCenter.instance().getLoginUser();
                try {
                    String aid = AppInfoUtils.getAid(context);
                    String appid = AppInfoUtils.getAppKey(context);
                    encryptedParams = AesUtils.encrypt("uid=" + (loginUser != null ? loginUser.id : PreferenceUtils.getUid(context))
                            + "&aid=" + aid
                            + "&appid=" + appid
                            + "&equip=" + PreferenceUtils.getIMEI(context)
                            + "&version=50"
                            + "&package=" + context.getPackageName()
                            + "&gameid=" + gameId
                            + "&etype=android", "ENCRYPTION_KEY_PLACEHOLDER", timestamp);
                    encryptedParams = URLEncoder.encode(encryptedParams, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RxLoader.asyncNetworkSubscribe(accountApi.getLoginGameConfig(timestamp, encryptedParams, "50", "android"), Subscribers.<XYCommonResp<EData>>empty());
                PreferenceUtils.setLastTimeOfSDKConfig(context, System.currentTimeMillis());
                Log.i("XYSdk", "requestActiveLogin");
            }
            // Re-posted whether or not a report was sent, so the check repeats every five minutes
            // until message 0 is removed.
            sendEmptyMessageDelayed(0, 300000L);
        }
    }

    /**
     * Below API 23 nothing happens; the settings screen's result comes back to the activity's
     * onActivityResult under REQUEST_ALERT_WINDOW_PERMISSION.
     */
    public static void requestAlertWindowPermission(Activity context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法直接打开授权界面，请手动设置悬浮球权限", Toast.LENGTH_LONG).show();
        }
    }
}
