/*
 * Keeps one shared pay state that loads an encrypted SDK config from the server and then opens a
 * web pay page in XYPayDialogActivity. initConfig fetches the config unless one is already held,
 * then shows a notice dialog or runs the update check, and counts down configLatch. startPayDialog
 * stores the order in protected fields and launches the dialog; the dialog's buttons call
 * payByChannel, which reads those fields back into fetchConfigAndPay. That method reuses the
 * cached config or fetches one, then startPayFlow and openPayPage build the pay URL and hand it to
 * the activity's web view. The config, latch and order fields are plain shared fields without
 * locking.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.api.AccountApi;
import com.xy.common.payutils.utils.SignUtils;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYConfig;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesUtils;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import rx.Subscriber;

public class XYPayCenter {
    public static final String TYPE_ALIPAY = "alipay";
    public static final String TYPE_WECHAT = "wechat";

    /**
     * Created by the first instance() call and then kept, so every caller shares its config and
     * its order fields.
     */
    private static XYPayCenter sInstance;
    private String emptyText = "";
    private String emptyParam = "";
    private String sdkAppId;
    private String channel;
    private String platform = "android";
    private String defaultCode = "0";
    /**
     * Stays null until initConfig starts a fetch; the fetch's success and error handlers each
     * count it down once.
     */
    protected CountDownLatch configLatch = null;

    protected final AccountApi service = NetworkCenter.instance().createService(AccountApi.class);
    /**
     * Stays null until a server reply decrypts and parses; once set, initConfig and
     * fetchConfigAndPay skip the network.
     */
    public XYConfig config = null;
    /**
     * Set by initConfig and sent as gameid; fetchConfigAndPay also passes it as the pay page's app
     * id, not the appId given to startPayDialog.
     */
    public String gameId ="";

    private XYPayCenter() {

    }

    /**
     * The dialog cannot be cancelled, so its only button is the way out; that button runs the
     * update check before dismissing.
     */
    private void showUpdateDialog(final Activity activity, String title, String content) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setInverseBackgroundForced(true)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XYSdk.checkUpdate(activity, gameId);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public static XYPayCenter instance() {
        if (sInstance == null) {
            sInstance = new XYPayCenter();
        }

        return sInstance;
    }

    /**
     * Passes the request time to AesUtils.encrypt along with the text; if encryption throws, the
     * empty initial value is returned and the request is still sent.
     */
    protected String signParams(String param, String time) {
        String sign = "";
        try {
            sign = AesUtils.encrypt(param, "", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Only forwards to openPayPage; config, appVersion and device are not read here, and
     * openPayPage reads the config field instead.
     */
    protected void startPayFlow(XYConfig config, final XYPayDialogActivity activity, XYPayCallback callback, String payType,
                                String money, String uid, String nickname, String resourceId, String productId, String openUid, String appId, String extra,
                                final String order,final int version,String appVersion,String device) {
        //调起支付
        openPayPage(activity,callback,payType,money,uid,nickname,resourceId,productId,openUid,appId,extra,order,version);
    }

    protected void fetchConfigAndPay(final XYPayDialogActivity activity, final XYPayCallback callback, final String payType,
                                     final String money, final String uidStr, final String nickName, String productId, final String openUid, final String extra, final String appOrder,
                                     String appVersion,String device) {
        // Cached path: uses the uidStr passed in, while the fetch path below pays with the locally
        // saved uid.
        if(config !=null){
            // The version is fixed at 50, the same value sent in the config request.
            startPayFlow(config,activity,callback,payType,money,uidStr,nickName,config.resourceId,productId,openUid,gameId, extra, appOrder,50,appVersion,device);
        }else{
            // Seconds since the epoch as text, for example 12345678 ms gives "12345"; the same
            // value goes to signParams and to getSdkConfig.
            String theTime = System.currentTimeMillis() / 1000 + "";
            // 使用本地保存的 uid
            final String savedUid = PreferenceUtils.getUid(activity.getApplicationContext());
            // When initConfig has not run, channel and sdkAppId are still null and concatenate as
            // the text "null".
            String source = "uid=" + savedUid
                    + "&" + "" + StringUtils.bdVid
                    + "&design_id=" + StringUtils.desginId
                    + "&" + "" + channel
                    + "&appid=" + sdkAppId
                    + "&equip=" + PreferenceUtils.getIMEI(activity.getApplicationContext())
                    + "&version=" + "50"
                    + "&package=" + activity.getPackageName()
                    + "&gameid=" + gameId
                    + "&etype=" + emptyParam + platform;
            String signSource = "";
            try {
                // URL-encoded so the encrypted text can travel as a request parameter; if encoding
                // fails, signSource stays empty.
                signSource = URLEncoder.encode(signParams(source, theTime), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxLoader.asyncNetworkSubscribe(service.getSdkConfig(theTime,signSource,"50",platform), new Subscriber<XYCommonResp<EData>>() {
                public void handleResponse(XYCommonResp<EData> response) {
                    String configJson = null;
                    try {
                        // Decrypts with the time carried in the reply rather than theTime from the
                        // request.
                        configJson = AesUtils.decrypt(response.result.encryptedData, "", response.result.time);
                    } catch (Exception e) {
                        // A reply that does not decrypt fails like the network.
                        e.printStackTrace();
                        onError(e);
                        return;
                    }
                    Log.d("AESUtil.Decrypt.result", configJson);
                    // The parsed config is kept in the field, so later payments take the cached
                    // path.
                    config = new Gson().fromJson(configJson, XYConfig.class);
                    startPayFlow(config,activity,callback,payType,money,savedUid,nickName,config.resourceId,productId,openUid,gameId, extra, appOrder,50,appVersion,device);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // Reports the message to the callback when there is one and closes the dialog,
                    // so the user is not left on a loading view.
                    Log.d("getConfig", String.valueOf(e.getMessage()));
                    if(callback !=null){
                        callback.onPayError(e.getMessage());
                    }
                    if(activity !=null){
                        activity.finish();
                    }
                }

                @Override
                public void onNext(XYCommonResp<EData> response) {
                    handleResponse(response);
                }
            });
            // Written right after subscribing, before any reply, so it records when the request
            // was made even if it fails.
            PreferenceUtils.setLastTimeOfSDKConfig(activity, System.currentTimeMillis());
        }
    }

    protected void openPayPage(XYPayDialogActivity activity, XYPayCallback callback, String payType,
                               String money, String uid, String nickname, String resourceId, String productId, String openUid,String appId, String extra,
                               String order,int version) {
        // Maps the public type to the value sent as from; wechat becomes "weixin", and any other
        // type ends the flow with an error and closes the dialog.
        if(TextUtils.equals(payType,TYPE_ALIPAY)){
            payType = "";
        }else if(TextUtils.equals(payType,TYPE_WECHAT)){
            payType = "weixin";
        }else{
            callback.onPayError("不支持的支付类型");
            if(activity != null){
                activity.finish();
            }
            return;
        }
        // The signed text joins uid, money, order, extra and openUid with no separators; for
        // example "7", "6", "A1", "x", "u" sign "76A1xu".
        String sign = SignUtils.sign(uid + money + order + extra + openUid + "");
        String payUrl = config.payUrl;
        // A missing payUrl leaves the URL starting with the query string.
        if(payUrl ==null){
            payUrl = "";
        }

        StringBuilder builder = new StringBuilder();
        // Only nickname is Uri-encoded; the other values, extra included, are appended as given,
        // so they must already be URL-safe.
        builder.append(payUrl)
                .append("?nowap=yes")
                .append("&adver_appid=").append(com.xy.sdk.common.bean.XYConfig.appId)
                .append("&app_id=").append(appId)
                .append("&uid=").append(uid)
                .append("&app_user_name=").append(Uri.encode(nickname))
                .append("").append(extra)
                .append("&openuid=").append(openUid)
                .append("&product_id=").append(productId)
                .append("&money=").append(money)
                .append("&resource_id=").append(resourceId)
                .append("&app_order_id=").append(order)
                .append("&sign=").append(sign)
                .append("&version=").append(version)
                .append("&from=").append(payType);

        String url = builder.toString();
        activity.loadPayUrl(url);
    }

    /**
     * Written by startPayDialog and read by payByChannel when a pay button is clicked; a second
     * startPayDialog before the click overwrites them. resourceId and appId are stored but not
     * passed on.
     */
    protected String payAmount;
    protected String userId;
    protected String userName;
    protected String resourceId;
    protected String productId;
    protected String openUid;
    protected String appId;
    protected String extraInfo;
    protected String orderId;
    protected XYPayCallback payCallback;

    /**
     * Passes empty appVersion and device.
     */
    protected void payByChannel(final XYPayDialogActivity activity,final String payType) {
        fetchConfigAndPay(activity, payCallback, payType,payAmount,userId,userName,productId,openUid,extraInfo,orderId,"","");
    }

    public void initAppLog(Context context,String aid, String anId, String channel)
    {
        // Skips setup when either id is empty; aid must be numeric, because Integer.valueOf throws
        // NumberFormatException otherwise.
        if(TextUtils.isEmpty(anId) || TextUtils.isEmpty(aid)) return;
        TeaAgent.init(TeaConfigBuilder.create(context).setAppName(anId).setChannel(channel).setAid(Integer.valueOf(aid)).createTeaConfig());
    }

    public void initConfig(final Activity activity,final String gameId) {
        // Set before the early return, so a later call still updates the game id when a config is
        // cached.
        this.gameId =gameId;
        if(config != null){
            return;
        }
        // Created before the request; a second call before the reply replaces the latch, and the
        // first one is never counted down.
        configLatch = new CountDownLatch(1);
        String theTime = System.currentTimeMillis() / 1000 + "";
        String signSource = "";
        try {
            // If the package lookup throws NameNotFoundException, source is never built and the
            // request goes out with an empty signSource.
            this.channel = AppInfoUtils.getAid(activity);
            this.sdkAppId = AppInfoUtils.getAppKey(activity);
            String source = "uid=" + PreferenceUtils.getUid(activity)
                    + "" + StringUtils.bdVid
                    + "&design_id=" + StringUtils.desginId
                    + "" + channel
                    + "&appid=" + sdkAppId
                    + "&equip=" + PreferenceUtils.getIMEI(activity)
                    + "&version=50"
                    + "&package=" + activity.getPackageName()
                    + "&gameid=" + gameId
                    + "&etype=" + emptyParam + platform;

            signSource = URLEncoder.encode(signParams(source, theTime), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(service.getSdkConfig(theTime,signSource,"50",platform), new Subscriber<XYCommonResp<EData>>() {
            public void handleResponse(XYCommonResp<EData> response) {
                String configJson = null;
                try {
                    configJson = AesUtils.decrypt(response.result.encryptedData, "", response.result.time);
                } catch (Exception e) {
                    // A reply that does not decrypt fails like the network.
                    e.printStackTrace();
                    onError(e);
                    return;
                }
                config = new Gson().fromJson(configJson, XYConfig.class);
                // A non-empty notice shows the dialog, whose button runs the update check;
                // otherwise the check runs at once, so it runs on both paths.
                if(!TextUtils.isEmpty(config.notice)){
                    showUpdateDialog(activity,config.noticeTitle,config.notice);
                }else{
                    XYSdk.checkUpdate(activity, gameId);
                }

                // Counted down only after config is set, so a waiting startPayDialog sees it.
                if(configLatch !=null){
                    configLatch.countDown();
                }
            }

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                Log.d("getConfig", String.valueOf(e.getMessage()));
                // Failure still runs the update check and releases waiters; config stays null, so
                // fetchConfigAndPay fetches again at pay time.
                XYSdk.checkUpdate(activity, gameId);
                if(configLatch !=null){
                    configLatch.countDown();
                }
            }

            @Override
            public void onNext(XYCommonResp<EData> response) {
                handleResponse(response);
            }
        });
        PreferenceUtils.setLastTimeOfSDKConfig(activity, System.currentTimeMillis());
    }

    public void startPayDialog(final Activity activity, XYPayCallback callback, String payAmount, String userId, String userName, String resourceId, String productId, String openUid,String appId, String extraInfo, String orderId) {
        // Without a logged-in user, the error goes to the callback and no dialog opens.
        if(XYLoginCenter.instance().isLogined() ==false){
            if(callback !=null){
                callback.onPayError("还未登录任何用户");
            }
            return;
        }
        try {
            // The main thread would wait for a config reply that only it can deliver; without a
            // config, fetchConfigAndPay loads one itself.
            if(configLatch !=null && Looper.myLooper() != Looper.getMainLooper()){
                // No timeout: it returns only once the fetch's success or error handler counts
                // down.
                configLatch.await();//等待config加载结束（接口）
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stored before the activity starts because the dialog reads payAmount in onCreate and the
        // other fields on a button click.
        payCallback = callback;
        this.payAmount = payAmount;
        this.userId = userId;
        this.userName = userName;
        this.resourceId = resourceId;
        this.productId = productId;
        this.openUid = openUid;
        this.appId =appId;
        this.extraInfo =extraInfo;
        this.orderId =orderId;
        Intent intent = new Intent(activity, XYPayDialogActivity.class);
        activity.startActivity(intent);
    }
}
