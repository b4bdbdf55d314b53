/*
 * Keeps one login session for the app: the current user, a saved account list and the last-used
 * credentials, mirrored into PreferenceUtils. xyLogin and switchAccount open
 * XYLoginDialogActivity, which works with loginWithAccount and fetchGuestAccount; their
 * asynchronous replies are AES-decrypted, parsed with Gson, saved, and for account logins passed
 * to handleLoginSuccess, which fires the stored XYLoginCallback. Each server call here follows one
 * pattern: a seconds timestamp and a parameter string are signed by XYPayCenter, URL-encoded, and
 * sent through RxLoader. init must run, or xyLogin be called, before a reply handler walks
 * accountList. logout undoes the session state and the stored profile.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.elsavia.sdk.Events;
import com.elsavia.sdk.Tracker;
import com.google.gson.Gson;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.xy.common.xysdk.api.AccountApi;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.Guest;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesUtils;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import rx.Subscriber;

public class XYLoginCenter {

    /**
     * Created lazily by instance() on its first call; every caller then shares this one object and
     * all of its fields.
     */
    private static XYLoginCenter sInstance;

    /**
     * Built on the first logout from the context's main looper and reused by later logouts.
     */
    private Handler mainHandler;

    /**
     * Set true by logout and false by handleLoginSuccess; each time the same value is also written
     * to preferences, so it outlives the process.
     */
    public boolean isUserLogout = false;
    /**
     * Saved accounts, newest first; loaded from preferences by init and xyLogin, and must be
     * loaded before saveAccountToList or a successful guest reply iterates it.
     */
    protected ArrayList<XYAccount> accountList;
    /**
     * Created only when fetchGuestAccount runs without a dialog activity (the init path), and
     * counted down once when that request ends, on success or failure alike, so a waiter is
     * released either way.
     */
    protected CountDownLatch guestAccountLatch = null;
    private String cachedText = "";

    /**
     * The first call builds the instance; later calls return the same one.
     */
    public static XYLoginCenter instance() {
        if (sInstance == null) {
            sInstance = new XYLoginCenter();
        }
        return sInstance;
    }

    private XYLoginCenter() {
    }

    /**
     * Order matters: flags first, then the stored profile, then the in-memory user, and onLogout
     * last, so a listener already sees isLogined false and blank preferences.
     */
    public void logout(Context context) {
        isUserLogout = true;
        PreferenceUtils.setUserLogout(context, true);
        dialogShowing = false;

        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        // Views must be touched on the main thread and logout may be called from any thread, so
        // hiding the floating item is posted; it can therefore run after the rest of logout has
        // finished.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (XYFloatingItem.get() != null) {
                    XYFloatingItem.get().disappear();
                }
            }
        });
        clearUserInfo(context);
        user = null;
        setLoadingState(context, false);
        setGuestLoadingState(context, false);
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Writes empty strings rather than removing keys; the saved account list and last credentials
     * are left alone, so the login dialog can still offer them.
     */
    protected void clearUserInfo(Context context) {
        PreferenceUtils.setUid(context, "");
        PreferenceUtils.setUserName(context, "");
        PreferenceUtils.setUserImgUrl(context, "");
        PreferenceUtils.setUserSex(context, "");
        PreferenceUtils.setUserLoginTime(context, "");
        PreferenceUtils.setToken(context, "");
    }


    /**
     * null means nobody is logged in; isLogined and the uid sent by loginWithAccount and
     * fetchGuestAccount both read it.
     */
    public XYUserInfo user = null;
    /**
     * Set by xyLogin; while it is true, further xyLogin calls return without opening a dialog or
     * replacing the callback.
     */
    protected boolean loginInProgress = false;
    /**
     * Replaced on each accepted xyLogin call; receives onLoginSuccess and onLogout.
     */
    public XYLoginCallback callback = null;
    protected boolean dialogShowing = false;

    public XYUserInfo getLoginUser() {
        return user;
    }

    public boolean isLogined() {
        return user != null;
    }

    public void switchAccount(Context context, XYLoginCallback callback) {
        switchAccount(context, callback, false /*canCancel*/);
    }

    /**
     * With canCancel false the current session is logged out first, so onLogout fires on the old
     * callback before xyLogin stores the new one and the dialog opens with no user; with canCancel
     * true the current user stays logged in until a new login succeeds.
     */
    public void switchAccount(Context context, XYLoginCallback callback, boolean canCancel) {
        if (!canCancel) {
            logout(context);
        }
        xyLogin(context, callback, canCancel);
    }

    public void xyLogin(Context context, XYLoginCallback callback) {
        xyLogin(context, callback, false /*canCancel*/);
    }

    /**
     * The account list is reloaded so the dialog sees what is stored now. FLAG_ACTIVITY_NEW_TASK
     * lets this start from a non-Activity context, which Android otherwise rejects.
     */
    public void xyLogin(Context context, XYLoginCallback callback, boolean canCancel) {
        if (loginInProgress) {
            return;
        }
        accountList = PreferenceUtils.getAccountList(context);
        loginInProgress = true;
        this.callback = callback;
        // canCancel reaches the dialog as the "can_cancel" extra.
        context.startActivity(new Intent(context, XYLoginDialogActivity.class).putExtra("can_cancel", canCancel).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Reports a role's level; the reply is only logged, so no outcome reaches the caller. Only the
     * timestamp, the URL-encoded signature and "android" go to the API call; the parameter string
     * reaches the request only through signParams.
     */
    public void playLog(Context context, String uid, String gid, String sid, String role_id, String role_name, String level) {
        AccountApi accountService = NetworkCenter.instance().createService(AccountApi.class);
        // Seconds since the epoch: 1234567890 ms becomes "1234567"; the same string is passed to
        // signParams and to the request.
        String timestamp = (System.currentTimeMillis() / 1000) + "";//时间戳精确到秒
        String sign = "";
        try {
            String pid = XYPayCenter.instance().gameId;
            String aid = AppInfoUtils.getAid(context);
            // Values are concatenated as given; only the finished signature is URL-encoded.
            String params = "uid=" + uid + "&gid=" + gid + "&sid=" + sid + "&role_id=" + role_id + "&role_name=" + role_name + "&level=" + level + "&appid=" + AppInfoUtils.getAppKey(context) + "&aid=" + aid + "&gameid=" + pid + "&version=6.1&equip=" + PreferenceUtils.getIMEI(context) + "&etype=android";
            sign = URLEncoder.encode(XYPayCenter.instance().signParams(params, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(accountService.playLog(timestamp, sign, "android"),
                new Subscriber<XYCommonResp<EData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("playLog error", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(XYCommonResp<EData> resp) {
                        handleResponse(resp);
                    }

                    private void handleResponse(XYCommonResp<EData> resp) {
                        // Logs errNo and msg for every reply, successful or not.
                        Log.d("playLog error", "errNo = " + resp.errNo + ", msg = " + resp.msg);
                    }
                });
    }




    /**
     * Any exception from building the JSON or logging the action is printed and swallowed; the
     * caller never sees it.
     */
    protected void uploadBaiduRegister(String outer_action_id) {
        LogUtil.logError("appBaiduRegister");
        try {
            JSONObject reg = new JSONObject();
            reg.put("outer_action_id", outer_action_id);
            BaiduAction.logAction("REGISTER", reg);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The uid is set on TeaAgent, then the register event is sent with the channel and success
     * true; unlike the other upload methods, nothing here catches exceptions.
     */
    protected void uploadLogRegister(String uid, String channel) {
        LogUtil.logError("上报头条appLogRegister");
        TeaAgent.setUserUniqueID(uid);
        EventUtils.setRegister(channel, true);
    }

    /**
     * Sends a successful registration event of type "mobile" through Tracker; exceptions are
     * printed and swallowed.
     */
    protected void uploadUcRegister() {
        LogUtil.logError("appUCRegister");
        try {
            Tracker.track(Events.registerEvent()
                    .setSuccess(true).setType("mobile")
                    .build()); //基本注册事件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * user must be non-null, since user.id is read. The logout flag is cleared and the profile
     * persisted before onLoginSuccess, so a listener sees isLogined true and the saved
     * preferences.
     */
    protected void handleLoginSuccess(Context context, XYUserInfo user) {
        isUserLogout = false;
        PreferenceUtils.setUserLogout(context, false);
        this.user = user;
        saveUserInfo(context, user);
        loginGame(context, user.id, XYPayCenter.instance().gameId, "");
        Log.i("XYLoginCenter", "登录成功");
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }

    /**
     * Writes the same six preference keys that clearUserInfo blanks, taken from the user's fields.
     */
    protected void saveUserInfo(Context context, XYUserInfo user){
        PreferenceUtils.setUid(context, user.id);
        PreferenceUtils.setUserName(context, user.nickName);
        PreferenceUtils.setUserImgUrl(context, user.headImgUrl);
        PreferenceUtils.setUserSex(context, user.sex);
        PreferenceUtils.setUserLoginTime(context, user.loginTime);
        PreferenceUtils.setToken(context, user.token);
    }

    /**
     * Loads the saved accounts, then starts a background guest fetch with no dialog, which creates
     * guestAccountLatch only if no last account is stored.
     */
    public void init(Context context) {
        accountList = PreferenceUtils.getAccountList(context);
        fetchGuestAccount(context, null /*loginDialogActivity*/);
    }

    /**
     * activity may be null or any Activity; only an XYLoginDialogActivity gets its button
     * re-enabled and loading view hidden. Success persists the account and finishes activity with
     * RESULT_OK; failure shows the server message or a network error.
     */
    protected void loginWithAccount(final Context context, final String account, final String password, final Activity activity) {
        AccountApi accountService = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = (System.currentTimeMillis() / 1000) + "";//时间戳精确到秒
        String sign = "";
        try {
            // The current uid is sent when someone is already logged in, as during switchAccount
            // with canCancel true; otherwise an empty string.
            String uid = isLogined() ? getLoginUser().id : "";
            String pid = XYPayCenter.instance().gameId;
            String aid = AppInfoUtils.getAid(context);
            String IMEI = PreferenceUtils.getIMEI(context);
            // Device model, then " Android ", then the OS release.
            String os = android.os.Build.MODEL + " Android " + android.os.Build.VERSION.RELEASE;
            String params = "username=" + account + "&password=" + password + "&appid=" + AppInfoUtils.getAppKey(context) + "&aid=" + aid + "&equip=" + IMEI + "&gameid=" + pid + "&uid=" + uid + "&version=" + "6.1" + "&model=" + os + "&etype=android";
            sign = URLEncoder.encode(XYPayCenter.instance().signParams(params, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(accountService.login(timestamp, sign, "android"),
                new Subscriber<XYCommonResp<EData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Both network failures and replies that fail to decrypt land here.
                    @Override
                    public void onError(Throwable e) {
                        Log.d("guestLogin error", String.valueOf(e.getMessage()));
                        if (activity instanceof XYLoginDialogActivity) {
                            XYLoginDialogActivity loginDialogActivity = (XYLoginDialogActivity) activity;
                            loginDialogActivity.actionButton.setEnabled(true);
                            loginDialogActivity.loadingLayout.setVisibility(View.GONE);
                            // retryOnFail is one-shot: it is cleared before switchMode, so the
                            // dialog falls back to its loginConfig mode at most once.
                            if (loginDialogActivity.retryOnFail) {
                                loginDialogActivity.retryOnFail = false;
                                loginDialogActivity.switchMode(loginDialogActivity.loginConfig);
                            }
                        }
                        if (activity != null) {
                            ToastUtils.showNetworkError(activity);
                        }
                    }

                    @Override
                    public void onNext(XYCommonResp<EData> resp) {
                        handleResponse(resp);
                    }

                    // Runs for every reply received; the dialog's button and loading view are
                    // reset first, for success and failure alike.
                    private void handleResponse(XYCommonResp<EData> resp) {
                        XYLoginDialogActivity loginDialogActivity = null;
                        if (activity instanceof XYLoginDialogActivity) {
                            loginDialogActivity = (XYLoginDialogActivity) activity;
                            loginDialogActivity.actionButton.setEnabled(true);
                            loginDialogActivity.loadingLayout.setVisibility(View.GONE);

                        }
                        if (resp.isSuccess()) {
                            EData eData = resp.result;
                            String decryptedData = null;
                            try {
                                // The reply's time field is passed to decrypt together with the
                                // encrypted payload.
                                decryptedData = AesUtils.decrypt(eData.encryptedData, "YOUR_AES_KEY", eData.time);
                            } catch (Exception ex) {
                                // A reply that does not decrypt fails like the network.
                                ex.printStackTrace();
                                // onError repeats the button and loading reset already done above,
                                // then applies the one-shot retry and the network toast.
                                onError(ex);
                                return;
                            }
                            Gson gson = new Gson();
                            XYUserInfo user = gson.fromJson(decryptedData, XYUserInfo.class);
                            // The account joins the saved list before handleLoginSuccess runs;
                            // login config 2 and the last account are stored only after the
                            // callback returns.
                            saveAccountToList(context, new XYAccount(account, password));
                            handleLoginSuccess(context, user);
                            PreferenceUtils.setLoginConfig(context, 2);
                            XYLoginCenter.instance().saveLastAccount(context, new XYAccount(account, password));
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        } else {
                            if (activity != null) {
                                Toast.makeText(activity, resp.msg, Toast.LENGTH_LONG).show();
                            }
                            // Same one-shot fallback as in onError.
                            if (loginDialogActivity != null && loginDialogActivity.retryOnFail) {
                                loginDialogActivity.retryOnFail = false;
                                loginDialogActivity.switchMode(loginDialogActivity.loginConfig);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server for guest credentials only when no last account is stored; otherwise it does
     * nothing, creates no latch and leaves any dialog as it is. With a dialog the result picks its
     * mode; without one, only preferences and the latch change.
     */
    protected void fetchGuestAccount(Context context, XYLoginDialogActivity loginDialogActivity) {
        // getLastAccount always returns an object, so only its account field is tested.
        final XYAccount account = XYLoginCenter.instance().getLastAccount(context);
        if (TextUtils.isEmpty(account.account)) {
            if (loginDialogActivity == null) {
                // Only the dialog-less call replaces the latch; a dialog call counts down whatever
                // latch init left, if any.
                guestAccountLatch = new CountDownLatch(1);
            }

            AccountApi accountService = NetworkCenter.instance().createService(AccountApi.class);
            String timestamp = (System.currentTimeMillis() / 1000) + "";//时间戳精确到秒
            String sign = "";
            try {
                String uid = isLogined() ? getLoginUser().id : "";
                String pid = XYPayCenter.instance().gameId;
                String aid = AppInfoUtils.getAid(context);
                String IMEI = PreferenceUtils.getIMEI(context);
                String mac = PreferenceUtils.getMacAddr(context);
                String params = "equip=" + IMEI + "&macaddr=" + mac + "&aid=" + aid + "&appid=" + AppInfoUtils.getAppKey(context) + "&gameid=" + pid + "&uid=" + uid + "&version=6.1&etype=android";
                sign = URLEncoder.encode(XYPayCenter.instance().signParams(params, timestamp), "UTF-8");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RxLoader.asyncNetworkSubscribe(accountService.getKey(timestamp, sign, "android"),
                    new Subscriber<XYCommonResp<EData>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("getGuestAccount error", String.valueOf(e.getMessage()));
                            // Failure counts down here; success counts down at the end of
                            // handleResponse, so each request releases the latch once.
                            if (guestAccountLatch != null) {
                                guestAccountLatch.countDown();
                            }
                            if (loginDialogActivity != null) {
                                // After a failed fetch the dialog is switched to mode 4, loading
                                // is hidden and the dialog shown.
                                loginDialogActivity.loginConfig = 4;
                                loginDialogActivity.switchMode(loginDialogActivity.loginConfig);
                                loginDialogActivity.loadingLayout.setVisibility(View.GONE);
                                loginDialogActivity.loginDialogLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showNetworkError(loginDialogActivity);
                            }
                        }

                        @Override
                        public void onNext(XYCommonResp<EData> resp) {
                            handleResponse(resp);
                        }

                        private void handleResponse(XYCommonResp<EData> resp) {
                            if (resp.isSuccess()) {
                                EData eData = resp.result;
                                String decryptedData = null;
                                try {
                                    decryptedData = AesUtils.decrypt(eData.encryptedData, "YOUR_AES_KEY", eData.time);
                                } catch (Exception ex) {
                                    // A reply that does not decrypt fails like the network.
                                    ex.printStackTrace();
                                    // onError counts the latch down and sets up the dialog; the
                                    // return skips the countdown at the end, so it still happens
                                    // only once.
                                    onError(ex);
                                    return;
                                }
                                Gson gson = new Gson();
                                Guest guest = gson.fromJson(decryptedData, Guest.class);
                                account.account = guest.guestName;
                                account.password = guest.guestPass;
                                boolean isInList = false;
                                // A guest whose name is already in the saved list is not added
                                // again.
                                for (XYAccount acc : accountList) {
                                    if (TextUtils.equals(acc.account, account.account)) {
                                        isInList = true;
                                        break;
                                    }
                                }
                                // Only a registered guest joins the list, appended at the end,
                                // unlike saveAccountToList, which inserts at the front and caps at
                                // four.
                                if (!isInList && guest.isReg()) {
                                    accountList.add(account);
                                    PreferenceUtils.setAccountList(context, accountList);
                                }
                                // Example: isReg true gives mode 1, which is stored as the login
                                // config and switched to in the dialog; false gives 0.
                                int mode = guest.isReg() ? 1 : 0;
                                // The credentials become the last account whether or not the guest
                                // is registered, so the next fetchGuestAccount finds a non-empty
                                // account and sends no request.
                                XYLoginCenter.instance().saveLastAccount(context, account);
                                PreferenceUtils.setLoginConfig(context, mode);
                                if (loginDialogActivity != null) {
                                    loginDialogActivity.savedAccount = account;
                                    loginDialogActivity.loginConfig = mode;
                                    loginDialogActivity.switchMode(loginDialogActivity.loginConfig);
                                    loginDialogActivity.loadingLayout.setVisibility(View.GONE);
                                    loginDialogActivity.loginDialogLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The toast uses the passed context, not the dialog, so it also
                                // shows on the init path.
                                Toast.makeText(context, resp.msg, Toast.LENGTH_LONG).show();
                                if (loginDialogActivity != null) {
                                    loginDialogActivity.loginConfig = 4;
                                    loginDialogActivity.switchMode(loginDialogActivity.loginConfig);
                                    loginDialogActivity.loadingLayout.setVisibility(View.GONE);
                                    loginDialogActivity.loginDialogLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            if (guestAccountLatch != null) {
                                guestAccountLatch.countDown();
                            }
                        }
                    });
        }
    }

    /**
     * Cleared by logout and set by saveGuestLogin.
     */
    protected void setGuestLoadingState(Context context,Boolean flag){
        PreferenceUtils.setGuestLoding(context,flag);
    }
    protected void setLoadingState(Context context, Boolean flag){
        PreferenceUtils.setLoding(context,flag);
    }

    /**
     * Called by handleLoginSuccess with the user id, the game id and an empty otherInfo.
     */
    public void loginGame(Context context, final String uid, final String pid, final String otherInfo) {

    }

    /**
     * Same signing pattern as playLog, without level; the reply is only logged.
     */
    public void createRole(Context context, String uid, String gid, String sid, String role_id, String role_name) {
        AccountApi accountService = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = (System.currentTimeMillis() / 1000) + "";//时间戳精确到秒
        String sign = "";
        try {
            String pid = XYPayCenter.instance().gameId;
            String params = "uid=" + uid + "&gid=" + gid + "&sid=" + sid + "&role_id=" + role_id + "&role_name=" + role_name + "&appid=" + AppInfoUtils.getAppKey(context) + "&aid=" + AppInfoUtils.getAid(context) + "&gameid=" + pid + "&version=6.1&equip=" + PreferenceUtils.getIMEI(context) + "&etype=android";
            sign = URLEncoder.encode(XYPayCenter.instance().signParams(params, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RxLoader.asyncNetworkSubscribe(accountService.createRole(timestamp, sign, "android"),
                new Subscriber<XYCommonResp<EData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("createRole error", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(XYCommonResp<EData> resp) {
                        handleResponse(resp);
                    }

                    private void handleResponse(XYCommonResp<EData> resp) {
                        Log.d("createRole error", "errNo = " + resp.errNo + ", msg = " + resp.msg);
                    }
                });
    }

    /**
     * Both the account login and the guest fetch store their credentials here, and each call also
     * sets the loading state to true.
     */
    protected void saveLastAccount(Context context, XYAccount account) {
        PreferenceUtils.setLastAccountLogin(context, account.account);
        PreferenceUtils.setLastAccountPwd(context, account.password);
        setLoadingState(context, true);
    }

    /**
     * Like saveLastAccount but for the guest keys, including the bind flag, and it sets both
     * loading flags true.
     */
    protected void saveGuestLogin(Context context, Guest guest) {
        PreferenceUtils.setLastGuestLogin(context,guest.guestName);
        PreferenceUtils.setLastGuestPwd(context,guest.guestPass);
        PreferenceUtils.setLastGuestIsBind(context,guest.isBind);
        setLoadingState(context, true);
        setGuestLoadingState(context, true);
    }

    /**
     * Keeps at most four accounts, newest first; a name already present keeps its place and only
     * takes the new password. Example: [a,b,c,d] plus e becomes [e,a,b,c,d], then index 4 is
     * removed, leaving [e,a,b,c]. The list is written back either way.
     */
    protected void saveAccountToList(Context context, XYAccount account) {
        boolean isInList = false;
        for (XYAccount acc : accountList) {
            if (TextUtils.equals(acc.account, account.account)) {
                isInList = true;
                acc.password = account.password;
                break;
            }
        }
        if (!isInList) {
            accountList.add(0, account);
            if (accountList.size() > 4) {
                accountList.remove(4);
            }
        }
        PreferenceUtils.setAccountList(context, accountList);
    }


    /**
     * Always returns a new XYAccount holding whatever preferences return for the last login and
     * password.
     */
    protected XYAccount getLastAccount(Context context) {
        String account = PreferenceUtils.getLastAccountLogin(context);
        String password = PreferenceUtils.getLastAccountPwd(context);
        return new XYAccount(account, password);
    }

    /**
     * Builds a Guest from the three keys written by saveGuestLogin.
     */
    protected Guest getLastGuest(Context context) {
        String guestName = PreferenceUtils.getLastGuestLogin(context);
        String guestPass = PreferenceUtils.getLastGuestPwd(context);
        String isBind = PreferenceUtils.getLastGuestIsBind(context);
        return new Guest(guestName,guestPass,isBind);
    }

    /**
     * True once a non-empty guest name has been stored.
     */
    protected boolean hasGuestLogin(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getLastGuestLogin(context));
    }

    /**
     * Set true by saveLastAccount and saveGuestLogin, false by logout.
     */
    protected Boolean getLoadingState(Context context) {
        return PreferenceUtils.getLoding(context);
    }

    /**
     * Set true by saveGuestLogin, false by logout.
     */
    protected Boolean getGuestLoadingState(Context context) {
        return PreferenceUtils.getGuestLoding(context);
    }
}
