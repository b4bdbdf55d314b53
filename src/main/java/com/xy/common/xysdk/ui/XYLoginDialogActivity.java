/*
 * Drives an SDK login screen that swaps one layout between account login, one-key registration,
 * mobile code login, password recovery, a register-success panel and an alternative-login panel,
 * and can also log in by scanning a QR code. onCreate binds every view and restores the saved
 * account, the last login method and the checkbox state. It then either starts a silent login
 * (with a saved mobile token, the saved account, or a fetched guest account) or calls switchMode
 * to show a panel. Each panel's action button builds a signed, URL-encoded parameter string and
 * sends it through the account API. A successful reply is decrypted into a user, the login method
 * and account are recorded, RESULT_OK is set and the screen hands off to the login center as it
 * finishes. Two countdown handlers drive the shared code-request button's timer, and a third
 * captures a screenshot of new credentials and then starts the game on its own.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.api.AccountApi;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.AesUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.GdtUtils;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ScreenshotUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.sdk.common.device.DeviceHelper;
import com.xy.sdk.common.device.NotificationPermissionDialog;
import com.xy.sdk.common.device.ConfigStore;
import com.xy.sdk.common.SdkInstanceProvider;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.network.bean.ScanLogin;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;

/**
 * Activity whose UI state lives in currentMode plus the view fields below. switchMode must only
 * run after onCreate has bound the views, created the three handlers and loaded savedAccount,
 * because every branch of it dereferences them.
 */
public class XYLoginDialogActivity extends BaseControlActivity {

    /**
     * Root panel of the form. onCreate hides it while a silent login runs, and every switchMode
     * call makes it visible again, so a failed silent login that falls back to switchMode reveals
     * the form.
     */
    protected LinearLayout loginDialogLayout;
    /**
     * Outer dialog view. It receives the custom background in switchMode and, on cancellable
     * screens, the tap that closes the screen.
     */
    private View dialogLayout;
    private LinearLayout registerSuccessLayout;
    private TextView registerAccountText;
    private TextView registerPasswordText;
    private TextView registerTipsText;
    private TextView versionNameText;
    private TextView dialogTitleText;
    private EditText accountEdit;
    private EditText passwordEdit;
    protected TextView actionButton;
    protected TextView scanLoginButton;
    /**
     * Loading overlay. Each request path shows it before sending, and every reply or error
     * callback hides it again.
     */
    protected FrameLayout loadingLayout;
    private LinearLayout accountEditLayout;
    private ImageView accountEditIcon;
    private ImageView accountSwitchButton;
    private LinearLayout mobileEditLayout;
    private EditText mobileEdit;
    private LinearLayout passwordEditLayout;
    private ImageView passwordEditIcon;
    private ImageView passwordSwitchButton;
    private View passwordDivider;
    private TextView passwordGetButton;
    private LinearLayout loginConfigLayout;
    private View recodePasswordButton;
    private ImageView recodePasswordCheck;
    private View autoLoginButton;
    private ImageView autoLoginCheck;
    private TextView forgetPasswordButton;
    private LinearLayout registerHintLayout;
    private View switchDivider;
    private LinearLayout switchLayout;
    private View mobileSwitchButton;
    private View loginSwitchButton;
    private View registerSwitchButton;
    private View backButton;
    private View otherLoginButton;
    private FrameLayout otherLoginLayout;
    private ImageView accountDeleteButton;
    private ImageView mobileDeleteButton;
    private ImageView passwordDeleteButton;
    /**
     * Built lazily on the first tap of the account switch button in the login panels and then
     * reused, so it lists the accounts that existed at that moment.
     */
    private ListPopupWindow accountPopup;

    /**
     * Last account read from the login center at start. Its fields prefill the forms, and
     * changePassword overwrites them in memory after a successful reset.
     */
    protected XYAccount savedAccount;
    /**
     * Last login method read from preferences and compared directly against the MODE constants.
     * Account logins and registrations on this screen store 2, mobile logins store 3. On
     * simulators onCreate may remap it to 2 before the first switchMode.
     */
    protected int loginConfig;
    /**
     * Mirror of the remember-password preference; the checkbox handlers keep autoLogin true only
     * while this is true.
     */
    private boolean rememberPassword;
    private boolean autoLogin;
    /**
     * Mode last passed to switchMode. The mode switch buttons, the countdown handler and
     * oneKeyLogin read it to decide what to show next.
     */
    private int currentMode;
    /**
     * Account and mobile that passed code verification in recovery mode, kept for changePassword
     * because the reset panel reuses both input fields for the new password.
     */
    private String resetAccount;
    private String resetMobile;
    /**
     * The values 0 to 7 name the panels switchMode can build, and 0 to 3 also stand for the login
     * methods stored in loginConfig, so the two are compared directly throughout.
     */
    private static final int MODE_SHOW_ACCOUNT = 0;
    private static final int MODE_ONEKEY_LOGIN = 1;
    private static final int MODE_ACCOUNT_LOGIN = 2;
    private static final int MODE_MOBILE_LOGIN = 3;
    private static final int MODE_REGISTER = 4;
    private static final int MODE_MOBILE_PASSWORD = 5;
    private static final int MODE_PASSWORD_RESET = 6;
    private static final int MODE_OTHER_LOGIN = 7;
    private boolean hasOtherLogin;
    /**
     * Millisecond times at which a login-code or recovery-code request last succeeded. The
     * countdown handlers subtract them from the clock, so the timer stays correct across mode
     * switches.
     */
    private long mobileCodeSentTime;
    private long passwordCodeSentTime;
    /**
     * Back-press confirmation, created on the first back press and reused after that.
     */
    private AlertDialog exitDialog = null;
    /**
     * Time the credential screenshot was saved; the three-second auto-start countdown is measured
     * from it.
     */
    private long screenshotTime;
    /**
     * Set after a successful password change so the account login panel prefills the new
     * credentials even when loginConfig would clear the fields.
     */
    private boolean accountRegistered = false;
    private String guestUid = null;
    /**
     * Read from the launching intent. When true, tapping the dialog background closes the screen
     * with RESULT_CANCELED, and switchMode skips the custom background.
     */
    private boolean canCancel;
    /**
     * True only while a silent login started by onCreate is in flight. The first mobile-login
     * failure clears it and shows the stored panel, so later failures leave the shown panel alone.
     */
    protected boolean retryOnFail = false;
    /**
     * Countdown handler for the login-code flow; its pending message 0 tells switchMode that a
     * countdown is still running.
     */
    private Handler mobileCodeHandler;
    /**
     * Countdown handler for the recovery-code flow; it shares passwordGetButton with
     * mobileCodeHandler.
     */
    private Handler passwordCodeHandler;
    /**
     * Drives the register-success screen: message 1 takes the screenshot and message 0 counts down
     * to the automatic start.
     */
    private Handler screenshotHandler;
    /**
     * Request code matched in onRequestPermissionsResult before the credential screenshot is
     * shown.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 4098;
    /**
     * Request code matched in onActivityResult for the QR scanner result.
     */
    private static final int REQUEST_SCAN_CODE = 20102;
    /**
     * Account and listener parked while the storage permission prompt is open;
     * onRequestPermissionsResult passes them to showRegisterSuccess.
     */
    protected XYAccount pendingAccount;
    protected View.OnClickListener pendingListener;

    /**
     * Asks the server for a generated account and password, fills both fields and moves each
     * cursor to the end. Both the reply and the error path re-enable the refresh button, the
     * action button and the switch row and hide the overlay, undoing what the refresh click
     * disabled. A non-success reply leaves the fields unchanged and shows no toast.
     */
    private void fetchRegAccount() {
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        Observable<XYCommonResp<XYAccount>> observable = api.getRegAccount();

        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<XYAccount>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("getRegAccount error", String.valueOf(e.getMessage()));
                accountSwitchButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<XYAccount> resp) {
                if (resp.isSuccess()) {
                    accountEdit.setText(resp.result.account);
                    accountEdit.setSelection(resp.result.account.length());
                    passwordEdit.setText(resp.result.password);
                    passwordEdit.setSelection(resp.result.password.length());
                }
                accountSwitchButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Logs in with a one-key account, which can be a freshly generated one. The query string is
     * signed with a seconds timestamp through the pay center and then URL-encoded; if an app-info
     * lookup or the encoding throws, the request still goes out with encryptedParams at its
     * initial value. On success the reply is decrypted with its time value, parsed into a user and
     * reported to at most one register channel, and the account is saved as the last and listed
     * account with login method 2.
     */
    private void oneKeyLogin(final XYAccount account) {
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        // Unix seconds. The same reading is signed into the params and sent as its own argument,
        // so both must come from this one value.
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        String encryptedParams = "";
        try {
            // The current user's id when already logged in, otherwise empty, so a logged-out first
            // launch sends uid with no value.
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getLoginUser().id : "";
            String gameid = XYPayCenter.instance().gameId;
            String appkey = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String macaddr = PreferenceUtils.getMacAddr(this);
            String bd_vid = StringUtils.bdVid;
            String desgin_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            String params = "onekeyname=" + account.account + "&onekeypass=" + account.password
                    + "" + bd_vid + "&design_id=" + desgin_id
                    + "&appid=" + appkey + ""
                    + aid + "&equip=" + imei
                    + "&gameid=" + gameid
                    + "&uid=" + uid
                    + "&version=6.1"
                    + "&macaddr=" + macaddr
                    + "&model=" + model
                    + "&etype=android";
            // Signing works on the raw query string; URL encoding happens only afterwards, on the
            // signed result.
            params = XYPayCenter.instance().signParams(params, timestamp);
            encryptedParams = URLEncoder.encode(params, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Observable<XYCommonResp<EData>> observable = api.oneKeyLogin(timestamp, encryptedParams, "android");
        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("guestLogin error", String.valueOf(e.getMessage()));
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<EData> resp) {
                if (resp.isSuccess()) {
                    EData edata = resp.result;
                    String userInfo = null;
                    try {
                        userInfo = AesUtils.decrypt(edata.encryptedData, "", edata.time);
                    } catch (Exception e) {
                        // A reply that does not decrypt fails like the network.
                        e.printStackTrace();
                        onError(e);
                        return;
                    }
                    Gson gson = new Gson();
                    final XYUserInfo user = gson.fromJson(userInfo, XYUserInfo.class);
                    // The channel flags are tested in order and only the first true one triggers
                    // an upload; the isGDT log below runs independently of this chain.
                    if (user.isTouTiao()) {
                        XYLoginCenter.instance().uploadLogRegister(user.id,"register");
                    }else if (user.isUC()) {
                        XYLoginCenter.instance().uploadUcRegister();
                    }else if (user.isBaidu()){
                        XYLoginCenter.instance().uploadBaiduRegister(user.id);
                    }
                    if (XYConfig.isGDT) {
                        GdtUtils.logRegister(XYLoginDialogActivity.this, user.id, "", XYConfig.imei);
                    }
                    // Stores login method 2 so the next start treats the account panels as the
                    // last used method.
                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 2);
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, account);
                    XYLoginCenter.instance().saveAccountToList(XYLoginDialogActivity.this, account);
                    // From the show-account or register panels the new credentials are shown
                    // first, with a screenshot; from any other panel the screen closes at once.
                    if (currentMode == MODE_SHOW_ACCOUNT || MODE_REGISTER == currentMode) {
                        runWithStoragePermission(account, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();
                                screenshotHandler.removeMessages(0);
                                // The result is set before finish so the caller receives
                                // RESULT_OK, and handleLoginSuccess runs after finish has been
                                // requested, with this activity as its context.
                                setResult(RESULT_OK);
                                finish();
                                XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, user);
                            }
                        });
                    } else {
                        setResult(RESULT_OK);
                        finish();
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, user);
                    }

                } else {
                    // A server refusal shows the server's message and unlocks the form for another
                    // try; nothing is saved.
                    showToast(resp.msg + "");
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * On API 23 and later, with the permission missing and no rationale pending, it parks the
     * account and listener and requests storage access; the permission callback then shows the
     * success panel. In every other case, including a denial where a rationale is pending, the
     * panel shows at once, and the screenshot handler deals with a failed save.
     */
    private void runWithStoragePermission(XYAccount account, View.OnClickListener onClickListener) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Marshmallow+
            // Permission is not granted and user has not already been prompted.
            pendingAccount = account;
            pendingListener = onClickListener;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            showRegisterSuccess(account, onClickListener);
        }
    }


    /**
     * Long toast used for validation and server messages on this screen.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Registers an account the user typed in, on the same sign, encode, send and decrypt path as
     * oneKeyLogin but with username and password parameters. On success it stores login method 2
     * and the new account as last and listed account, then always goes through the
     * register-success panel, whatever the current mode.
     */
    private void registerAccount(final String account, final String password) {
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        String encryptedParams = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getLoginUser().id : "";
            String gameid = XYPayCenter.instance().gameId;
            String appkey = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String bd_vid = StringUtils.bdVid;
            String desgin_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            String params = "username=" + account
                    + "&password=" + password
                    + "" + bd_vid
                    + "&design_id=" + desgin_id
                    + "&appid=" + appkey
                    + "" + aid
                    + "&equip=" + imei
                    + "&gameid=" + gameid
                    + "&uid=" + uid
                    + "&version=6.1"
                    + "&model=" + model
                    + "&etype=android";
            // Signs the raw string with the same timestamp that is sent alongside it, then
            // URL-encodes the signed text.
            params = XYPayCenter.instance().signParams(params, timestamp);
            encryptedParams = URLEncoder.encode(params, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Observable<XYCommonResp<EData>> observable = api.register(timestamp, encryptedParams, "android");
        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("accountRegister error", String.valueOf(e.getMessage()));
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<EData> resp) {
                // Only a success reply is decrypted; any other reply shows the server message and
                // unlocks the form.
                if (resp.isSuccess()) {
                    EData edata = resp.result;
                    String userInfo = null;
                    try {
                        userInfo = AesUtils.decrypt(edata.encryptedData, "", edata.time);
                    } catch (Exception e) {
                        // A reply that does not decrypt fails like the network.
                        e.printStackTrace();
                        onError(e);
                        return;
                    }
                    Gson gson = new Gson();
                    final XYUserInfo user = gson.fromJson(userInfo, XYUserInfo.class);
                    if (user.isTouTiao()) {
                        XYLoginCenter.instance().uploadLogRegister(user.id,"register");
                    }else if (user.isUC()) {
                        XYLoginCenter.instance().uploadUcRegister();
                    }else if (user.isBaidu()){
                        XYLoginCenter.instance().uploadBaiduRegister(user.id);
                    }
                    if (XYConfig.isGDT) {
                        GdtUtils.logRegister(XYLoginDialogActivity.this, user.id, "", XYConfig.imei);
                    }
                    PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 2);
                    // Built from the typed values rather than from the reply, so the success panel
                    // and the saved list show exactly what the user entered.
                    XYAccount newAccount = new XYAccount(account, password);
                    XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, newAccount);
                    XYLoginCenter.instance().saveAccountToList(XYLoginDialogActivity.this, newAccount);
                    runWithStoragePermission(newAccount, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            screenshotHandler.removeMessages(0);
                            setResult(RESULT_OK);
                            finish();
                            XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, user);
                        }
                    });

                } else {
                    showToast(resp.msg + "");
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One entry point for three mobile requests, chosen by which arguments are empty. With both
     * code and token empty it only asks the server to send a code (getCodeOnly). With a code it
     * logs in with that code. With a token it logs in silently through the auto endpoint, taking
     * the uid from preferences instead of the login center. Example: mobileLogin(m, "", "") only
     * sends a code, while mobileLogin(m, "1234", "") logs in.
     */
    private void mobileLogin(final String mobile, String validCode, String autoToken) {
        final boolean getCodeOnly = TextUtils.isEmpty(validCode) && TextUtils.isEmpty(autoToken);
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        String encryptedParams = "";
        try {
            String uid;
            // The silent token login uses the uid stored in preferences, since no user is logged
            // in yet at start.
            if (!TextUtils.isEmpty(autoToken)) {
                uid = PreferenceUtils.getUid(this);
            } else {
                uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getLoginUser().id : "";
            }
            String gameid = XYPayCenter.instance().gameId;
            String appkey = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String bd_vid = StringUtils.bdVid;
            String desgin_id = StringUtils.desginId;
            String model = Build.MODEL + " Android " + Build.VERSION.RELEASE;
            String params = "mobile=" + mobile
                    + "&token=" + autoToken
                    + "&code=" + validCode
                    + "" + bd_vid
                    + "&design_id=" + desgin_id
                    + "&appid=" + appkey
                    + "" + aid
                    + "&equip=" + imei
                    + "&gameid=" + gameid
                    + "&uid=" + uid
                    + "&version=" + "6.1"
                    + "&model=" + model
                    + "&etype=android";
            params = XYPayCenter.instance().signParams(params, timestamp);
            encryptedParams = URLEncoder.encode(params, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The endpoint depends only on autoToken. Code requests and code logins share the
        // mobileLogin endpoint and differ only in whether the code parameter is empty.
        Observable<XYCommonResp<EData>> observable = TextUtils.isEmpty(autoToken) ?
                api.mobileLogin(timestamp, encryptedParams, "android")
                : api.autoMobileLogin(timestamp, encryptedParams, "android");

        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("mobileLogin error", String.valueOf(e.getMessage()));
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                // The get-code button is re-enabled only for code requests, because a login
                // attempt never disabled it.
                if (getCodeOnly) {
                    passwordGetButton.setEnabled(true);
                }
                // The first failure of the startup silent login reveals the stored panel. The flag
                // is cleared before switchMode so this happens only once.
                if (retryOnFail) {
                    retryOnFail = false;
                    switchMode(loginConfig);
                }
                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<EData> resp) {
                if (resp.isSuccess()) {
                    if (getCodeOnly) {
                        // 获取验证码成功
                        mobileCodeSentTime = System.currentTimeMillis();
                        mobileCodeHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        // 登陆
                        EData edata = resp.result;
                        String userInfo = null;
                        try {
                            userInfo = AesUtils.decrypt(edata.encryptedData, "", edata.time);
                        } catch (Exception e) {
                            // A reply that does not decrypt fails like the network.
                            e.printStackTrace();
                            onError(e);
                            return;
                        }
                        Gson gson = new Gson();
                        final XYUserInfo user = gson.fromJson(userInfo, XYUserInfo.class);
                        if (user.isTouTiao()) {
                            XYLoginCenter.instance().uploadLogRegister(user.id,"register");
                        }else if (user.isUC()) {
                            XYLoginCenter.instance().uploadUcRegister();
                        }else if (user.isBaidu()){
                            XYLoginCenter.instance().uploadBaiduRegister(user.id);
                        }
                        if (XYConfig.isGDT) {
                            GdtUtils.logRegister(XYLoginDialogActivity.this, user.id, "", XYConfig.imei);
                        }
                        // The auto token is moved out of the user object into preferences, so
                        // handleLoginSuccess never receives it and the next start can log in
                        // silently with it.
                        String token = user.autoToken;
                        user.autoToken = null;
                        PreferenceUtils.setMobileAutoToken(XYLoginDialogActivity.this, token);
                        PreferenceUtils.setLoginConfig(XYLoginDialogActivity.this, 3);
                        // The mobile number is stored as the account with an empty password, and
                        // login method 3 makes the next start try the token login.
                        XYAccount account = new XYAccount(mobile,"");
                        XYLoginCenter.instance().saveLastAccount(XYLoginDialogActivity.this, account);
                        XYLoginCenter.instance().saveAccountToList(XYLoginDialogActivity.this, account);
                        setResult(RESULT_OK);
                        finish();
                        XYLoginCenter.instance().handleLoginSuccess(XYLoginDialogActivity.this, user);
                    }
                } else {
                    // Failure toasts differ for a code request and a login; only the code request
                    // gives the get-code button back.
                    if (getCodeOnly) {
                        showToast(" 验证码发送失败 " + resp.msg);
                        passwordGetButton.setEnabled(true);
                    } else {
                        showToast(" 手机登录失败 " + resp.msg);
                    }
                    actionButton.setEnabled(true);
                    switchLayout.setEnabled(true);
                    loadingLayout.setVisibility(View.GONE);
                    if (retryOnFail) {
                        retryOnFail = false;
                        switchMode(loginConfig);
                    }
                }
            }
        });
    }

    /**
     * Login-only rule: at most 20 characters and no minimum. Registration uses isValidAccountName
     * instead.
     */
    private boolean isAccountLengthValid(String account) {
        return account.length() <= 20;
    }

    /**
     * Called by both account action handlers after their length checks; a true result blocks the
     * request with a toast.
     */
    private boolean containsSpecialChars(String account) {
        // 使用正则表达式匹配特殊字符
        String regex = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(account);
        // The pattern's text is not in the code; an empty pattern would match every account.
        return !regex.isEmpty() && matcher.find();
    }

    /**
     * Builds the names in list order, so a popup position indexes straight into accounts.
     */
    private void showAccountDropdown(final ArrayList<XYAccount> accounts) {
        String[] accountNames = new String[accounts.size()];
        int i = 0;
        for (XYAccount account : accounts) {
            accountNames[i++] = account.account;
        }
        accountPopup = new ListPopupWindow(this);
        accountPopup
                .setAdapter(new ArrayAdapter<>(this, ResourceUtils.getResId(this, "layout", "simple_text_1"), accountNames));
        accountPopup.setAnchorView(accountEditLayout);
        // Non-modal, so touches outside the popup still reach the views behind it.
        accountPopup.setModal(false);
        accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry fills the stored password too, even when remember-password is
                // off.
                accountEdit.setText(accounts.get(position).account);
                passwordEdit.setText(accounts.get(position).password);
                accountPopup.dismiss();
            }
        });
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On dismiss the arrow icon is restored, and the button is only re-enabled 300 ms
                // later, so the same touch that closed the non-modal popup cannot reopen it at
                // once.
                accountSwitchButton.setImageResource(ResourceUtils.getResId(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select"));
                accountSwitchButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        accountSwitchButton.setEnabled(true);
                    }
                }, 300L);
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused window. It does nothing without a focused view or
     * window token, and it catches any exception so a click handler never fails here.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the form into the register-success panel, which shows the credentials and hides every
     * input row and the switch controls. The action button gets the listener that completes the
     * login but stays disabled until the screenshot handler re-enables it. Message 1 waits 200 ms
     * before the capture, giving the new layout that long to appear on screen.
     */
    private void showRegisterSuccess(final XYAccount account, final View.OnClickListener onClickListener) {
        scanLoginButton.setVisibility(View.GONE);
        dialogTitleText.setText(ResourceUtils.getResId(this, "string", "xyyou_register_success"));
        registerAccountText.setText(account.account);
        registerPasswordText.setText(account.password);
        String register = getString(ResourceUtils.getResId(this, "string", "xyyou_game_start_count_down"));
        actionButton.setText(register);
        actionButton.setOnClickListener(onClickListener);
        // Disabled until message 1 has run, so the user cannot leave before the credentials are
        // captured.
        actionButton.setEnabled(false);
        dialogTitleText.setVisibility(View.VISIBLE);
        loginConfigLayout.setVisibility(View.GONE);
        registerHintLayout.setVisibility(View.GONE);
        switchDivider.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);
        accountEditLayout.setVisibility(View.GONE);
        mobileEditLayout.setVisibility(View.GONE);
        passwordEditLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        registerSuccessLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        screenshotHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Registration rule: rejects all-digit names and lengths outside 6 to 20. For example "123456"
     * fails because it is digits only, "abc12" fails with five characters, and "abc123" passes.
     */
    private boolean isValidAccountName(String account) {
        return !TextUtils.isDigitsOnly(account) && isValidPasswordLength(account);
    }

    /**
     * Password recovery requests. An empty code asks the server to send a code to the mobile for
     * that account and starts the recovery countdown. A non-empty code is verified, and on success
     * the pair is kept and the reset panel opens. Every outcome re-enables the back button, the
     * action button and the switch row and hides the overlay; the get-code button comes back only
     * for code requests.
     */
    private void verifyMobileCode(final String account, final String mobile, final String code) {
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        String encryptedParams = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getLoginUser().id : "";
            String gameid = XYPayCenter.instance().gameId;
            String appkey = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String params = "mobile=" + mobile
                    + "&account=" + account
                    + "&code=" + code
                    + "&appid=" + appkey
                    + aid + "&equip=" + imei
                    + "&gameid=" + gameid
                    + "&uid=" + uid
                    + "&version=" + "6.1"
                    + "&etype=android";
            params = XYPayCenter.instance().signParams(params, timestamp);
            encryptedParams = URLEncoder.encode(params, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Observable<XYCommonResp<EData>> observable = api.modifyPass(timestamp, encryptedParams, "android");
        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("mobilePass error", String.valueOf(e.getMessage()));
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(code)) {
                    passwordGetButton.setEnabled(true);
                }

                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<EData> resp) {
                if (resp.isSuccess()) {
                    if (TextUtils.isEmpty(code)) {
                        // Starting the recovery countdown uses passwordCodeHandler, which updates
                        // the shared button only while the recovery panel is showing.
                        passwordCodeSentTime = System.currentTimeMillis();
                        passwordCodeHandler.sendEmptyMessage(0);
                        showToast("验证码发送成功");
                    } else {
                        // These two fields are the only way the account and mobile reach
                        // changePassword, since the reset panel clears both inputs.
                        resetAccount = account;
                        resetMobile = mobile;
                        switchMode(MODE_PASSWORD_RESET);
                    }
                } else {
                    // On failure the server message is shown and the panel stays, so the user can
                    // retry.
                    showToast((TextUtils.isEmpty(code) ? "" : "") + resp.msg);
                }
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                switchLayout.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(code)) {
                    passwordGetButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Sends the new password for the verified account and mobile. On success it sets
     * accountRegistered, writes the new credentials into savedAccount in memory only (nothing in
     * this method persists them) and opens the account login panel, which prefills them because of
     * that flag. On failure the reset panel stays.
     */
    private void changePassword(final String account, final String mobile, final String password) {
        AccountApi api = NetworkCenter.instance().createService(AccountApi.class);
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        String encryptedParams = "";
        try {
            String uid = XYLoginCenter.instance().isLogined() ? XYLoginCenter.instance().getLoginUser().id : "";
            String gameid = XYPayCenter.instance().gameId;
            String appkey = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String params = "mobile=" + mobile
                    + "&account=" + account
                    + "&password=" + password
                    + "&appid=" + appkey
                    + aid + "&equip=" + imei
                    + "&gameid=" + gameid
                    + "&uid=" + uid
                    + "&version=" + "6.1"
                    + "&etype=android";
            params = XYPayCenter.instance().signParams(params, timestamp);
            encryptedParams = URLEncoder.encode(params, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Observable<XYCommonResp<EData>> observable = api.modifyPassHandle(timestamp, encryptedParams, "android");
        RxLoader.asyncNetworkSubscribe(observable, new Subscriber<XYCommonResp<EData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d("passwordChange error", String.valueOf(e.getMessage()));
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);

                ToastUtils.showNetworkError(XYLoginDialogActivity.this);
            }

            @Override
            public void onNext(XYCommonResp<EData> resp) {
                if (resp.isSuccess()) {
                    showToast("");
                    // Must be set before switchMode below, which reads it to decide whether to
                    // prefill the fields.
                    accountRegistered = true;
                    savedAccount.account = account;
                    savedAccount.password = password;
                    switchMode(MODE_ACCOUNT_LOGIN);
                } else {
                    showToast("" + resp.msg);
                }
                backButton.setEnabled(true);
                actionButton.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inclusive range: 5 characters fail, 6 and 20 pass, and 21 fails.
     */
    private boolean isValidPasswordLength(String password) {
        return password.length() >= 6 && password.length() <= 20;
    }

    /**
     * Rebuilds the form for one mode by setting each view's visibility, input type, hint and icon,
     * and replacing the click listeners of the action, account switch and back buttons. The
     * listeners capture mode, so the action button always does what the panel on screen shows.
     * Title and action text are gathered in locals and applied at the end, so a mode that sets
     * neither clears them.
     */
    protected void switchMode(final int mode) {
        // The notification prompt is offered on every call while push is on and the tip has not
        // been shown.
        if (XYConfig.isPush) {
            if (!XYConfig.isTipNoti) {
                NotificationPermissionDialog.showNotificationSettingsDialog(this, new NotificationPermissionDialog.Callback() {
                    @Override
                    public void onComplete() {
                    }
                });

            }
        }
        loginDialogLayout.setVisibility(View.VISIBLE);
        // Only non-cancellable screens get a custom background. A base64 image from the config
        // store wins over the bundled drawable, and the drawable is applied only when the lookup
        // returns a positive id.
        if (!canCancel) {
            final String bgPic = ConfigStore.getLoginBg(this);
            if (!TextUtils.isEmpty(bgPic)) {
                Bitmap map = DeviceHelper.base64ToBitmap(bgPic);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), map);
                dialogLayout.setBackground(bitmapDrawable);
            } else {
                int bgId = ResourceUtils.getResId(this, "drawable", "loginbg");
                if (bgId > 0) {
                    dialogLayout.setBackgroundResource(bgId);
                }
            }
        }
        // Scan button visibility is reapplied on each switch because showRegisterSuccess hides it.
        if (XYConfig.isPCLogin) {
            scanLoginButton.setVisibility(View.VISIBLE);
        } else {
            scanLoginButton.setVisibility(View.GONE);
        }


        // Set before the branches so the listeners created below and the countdown handler see the
        // new mode.
        currentMode = mode;
        String title = "";
        String action = "";
        switch (mode) {
            case MODE_SHOW_ACCOUNT:
            case MODE_REGISTER:
                // Prefill rule: show-account always prefills the saved account, while register
                // prefills it only when loginConfig is not 1, 2 or 3; otherwise it clears the
                // fields and fetches a generated pair. Example: loginConfig 2 with mode 4 gives
                // blank fields that fetchRegAccount then fills, while loginConfig 0 with mode 4
                // shows the saved account.
                if ((MODE_MOBILE_LOGIN != loginConfig && MODE_ACCOUNT_LOGIN != loginConfig
                        && MODE_ONEKEY_LOGIN != loginConfig) || MODE_REGISTER != mode) {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                } else {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    fetchRegAccount();
                }
                action = getString(ResourceUtils.getResId(this, "string", "xyyou_one_key_register"));
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_account_input"));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_password_input"));
                accountEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_account"));
                accountSwitchButton.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_refresh"));
                passwordEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password"));
                passwordSwitchButton.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitleText.setVisibility(View.GONE);
                accountEditIcon.setVisibility(View.VISIBLE);
                accountSwitchButton.setVisibility(View.VISIBLE);
                passwordSwitchButton.setVisibility(View.VISIBLE);
                passwordDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.VISIBLE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                otherLoginButton.setVisibility(View.GONE);
                otherLoginLayout.setVisibility(View.GONE);
                // Refresh locks the controls and shows the overlay until fetchRegAccount's reply
                // or error unlocks them.
                accountSwitchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountSwitchButton.setEnabled(false);
                        actionButton.setEnabled(false);
                        switchLayout.setEnabled(false);
                        loadingLayout.setVisibility(View.VISIBLE);
                        fetchRegAccount();
                    }
                });
                // Checks in order: neither field empty after trimming, the account rule, special
                // characters, then password length. Only when all pass does it lock the form and
                // send: register mode calls registerAccount, and show-account mode calls
                // oneKeyLogin.
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        String account = accountEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                        } else if (!isValidAccountName(account)) {
                            showToast("账号必须包含字母且长度在6-20之间\n若为手机号，请前往手机登录");
                        } else if (containsSpecialChars(account)) {
                            showToast("账号不能包含特殊字符");
                        } else if (isValidPasswordLength(password)) {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (MODE_REGISTER == mode) {
                                registerAccount(account, password);
                            } else {
                                oneKeyLogin(new XYAccount(account, password));
                            }
                        } else {
                            showToast("密码长度必须在6-20之间");
                        }
                    }
                });
                break;
            case MODE_ONEKEY_LOGIN:
            case MODE_ACCOUNT_LOGIN:
                // The account list is read at the time of the switch; the dropdown button appears
                // only when it has entries.
                final ArrayList<XYAccount> accountList = XYLoginCenter.instance().accountList;
                action = getString(ResourceUtils.getResId(this, "string", "xyyou_game_start_count_down"));
                // Prefill has three cases. One-key mode, or a completed password change, shows the
                // saved credentials. A last method other than account login shows blank fields. A
                // last method of account login shows the saved account and the password only if
                // remember-password is on. Example: mode 2, loginConfig 3 and no password change
                // gives blank fields.
                if (MODE_ONEKEY_LOGIN == mode || accountRegistered) {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit.setText(savedAccount.password);
                    passwordEdit.setSelection(savedAccount.password.length());
                } else if (loginConfig != MODE_ACCOUNT_LOGIN) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    accountEdit.setText(savedAccount.account);
                    accountEdit.setSelection(savedAccount.account.length());
                    passwordEdit
                            .setText(rememberPassword ? savedAccount.password : "");
                    if (rememberPassword) {
                        passwordEdit.setSelection(savedAccount.password.length());
                    }
                }
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_account_input_short"));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_password_input_short"));
                accountEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_account"));
                accountSwitchButton.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_other_select"));
                passwordEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password"));
                passwordSwitchButton.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password_invisible"));
                dialogTitleText.setVisibility(View.GONE);
                accountEditIcon.setVisibility(View.VISIBLE);
                if (accountList != null && !accountList.isEmpty()) {
                    accountSwitchButton.setVisibility(View.VISIBLE);
                } else {
                    accountSwitchButton.setVisibility(View.GONE);
                }
                passwordSwitchButton.setVisibility(View.GONE);
                passwordDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.VISIBLE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                if (hasOtherLogin) {
                    otherLoginButton.setVisibility(View.VISIBLE);
                } else {
                    otherLoginButton.setVisibility(View.GONE);
                }
                otherLoginLayout.setVisibility(View.GONE);
                // The first tap builds the popup if a list exists. While the popup is open the
                // button is disabled and its icon flipped; the dismiss listener restores both.
                accountSwitchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (accountPopup == null && accountList != null) {
                            showAccountDropdown(accountList);
                        }
                        if (accountPopup != null && !accountPopup.isShowing()) {
                            accountSwitchButton.setEnabled(false);
                            accountSwitchButton.setImageResource(ResourceUtils.getResId(XYLoginDialogActivity.this, "drawable", "xyyou_icon_other_select_up"));
                            accountPopup.show();
                        }
                    }
                });
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        String account = accountEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(password.trim())) {
                            showToast("账号或密码不能为空");
                        } else if (!isAccountLengthValid(account)) {
                            showToast("账号长度不能超过20");
                        } else if (containsSpecialChars(account)) {
                            showToast("账号不能包含特殊字符");
                        } else {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // One-key login is used only in mode 1 with both fields still equal to
                            // the saved pair. Any edit routes through the login center's account
                            // login, with this activity as the callback.
                            if (MODE_ONEKEY_LOGIN == mode && account.equals(savedAccount.account) && password.equals(savedAccount.password)) {
                                oneKeyLogin(new XYAccount(account, password));
                            } else {
                                // 账号登录
                                XYLoginCenter.instance().loginWithAccount(XYLoginDialogActivity.this, account, password, XYLoginDialogActivity.this);
                            }
                        }
                    }
                });
                break;
            case MODE_MOBILE_LOGIN:
                title = getString(ResourceUtils.getResId(this, "string", "xyyou_mobile_login_title"));
                action = getString(ResourceUtils.getResId(this, "string", "xyyou_game_start_count_down"));
                // The number is prefilled only when the last login was by mobile, because
                // mobileLogin saves the number as the account name.
                if (loginConfig == MODE_MOBILE_LOGIN) {
                    mobileEdit.setText(savedAccount.account);
                    mobileEdit.setSelection(savedAccount.account.length());
                } else {
                    mobileEdit.setText("");
                }
                passwordEdit.setText("");
                // The code field switches to a phone keypad with visible text.
                passwordEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_mobile_code_input"));
                passwordEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_mobile_code"));
                dialogTitleText.setVisibility(View.VISIBLE);
                passwordSwitchButton.setVisibility(View.GONE);
                passwordDivider.setVisibility(View.VISIBLE);
                passwordGetButton.setVisibility(View.VISIBLE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
                accountEditLayout.setVisibility(View.GONE);
                mobileEditLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                otherLoginButton.setVisibility(View.GONE);
                otherLoginLayout.setVisibility(View.GONE);
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        String mobile = mobileEdit.getText().toString();
                        String code = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(mobile.trim()) || TextUtils.isEmpty(code.trim())) {
                            showToast("手机号或验证码不能为空");
                        } else if (mobile.length() >= 11) {
                            actionButton.setEnabled(false);
                            switchLayout.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            mobileLogin(mobile, code, "");
                        } else {
                            showToast("请输入正确的手机号");
                        }
                    }
                });
                break;
            // Recovery panel: all inputs are cleared, the account and mobile rows are shown, the
            // switch row is hidden, and the back button returns to a login panel.
            case MODE_MOBILE_PASSWORD:
                action = getString(ResourceUtils.getResId(this, "string", "xyyou_change_password"));
                accountEdit.setText("");
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                accountEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_account_input_short"));
                mobileEdit.setText("");
                passwordEdit.setText("");
                passwordEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_hint_mobile_code_input"));
                accountEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_account"));
                passwordEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_mobile_code"));
                dialogTitleText.setVisibility(View.GONE);
                accountSwitchButton.setVisibility(View.GONE);
                passwordSwitchButton.setVisibility(View.GONE);
                passwordDivider.setVisibility(View.VISIBLE);
                passwordGetButton.setVisibility(View.VISIBLE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.GONE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                otherLoginButton.setVisibility(View.GONE);
                otherLoginLayout.setVisibility(View.GONE);
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes to the one-key panel only when the last method was 1;
                        // otherwise it goes to the account panel.
                        int loginMode = loginConfig != MODE_ONEKEY_LOGIN ? MODE_ACCOUNT_LOGIN : MODE_ONEKEY_LOGIN;
                        switchMode(loginMode);
                    }
                });
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        String account = accountEdit.getText().toString();
                        // Mobile and code are trimmed before sending, while the account is sent as
                        // typed once it passes the empty check.
                        String mobile = mobileEdit.getText().toString().trim();
                        String code = passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                            showToast("账号或手机号不能为空");
                        } else if (TextUtils.isEmpty(code)) {
                            showToast("验证码不能为空");
                        } else if (mobile.length() >= 11) {
                            // Back is disabled instead of the switch row, which this panel hides;
                            // verifyMobileCode re-enables both.
                            actionButton.setEnabled(false);
                            backButton.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            verifyMobileCode(account, mobile, code);
                        } else {
                            showToast("请输入正确的手机号");
                        }
                    }
                });
                break;
            // Reset panel: the account field becomes the masked new-password field and the
            // password field becomes the confirmation. It depends on resetAccount and resetMobile
            // having been set by a successful verification.
            case MODE_PASSWORD_RESET:
                title = getString(ResourceUtils.getResId(this, "string", "xyyou_change_password"));
                action = getString(ResourceUtils.getResId(this, "string", "xyyou_change_password"));
                accountEdit.setText("");
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                accountEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_new_password_input"));
                passwordEdit.setText("");
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setHint(ResourceUtils.getResId(this, "string", "xyyou_new_password_input_again"));
                accountEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password"));
                passwordEditIcon.setImageResource(ResourceUtils.getResId(this, "drawable", "xyyou_icon_password"));
                dialogTitleText.setVisibility(View.VISIBLE);
                accountSwitchButton.setVisibility(View.GONE);
                passwordSwitchButton.setVisibility(View.GONE);
                passwordDivider.setVisibility(View.GONE);
                passwordGetButton.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                switchDivider.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                accountEditLayout.setVisibility(View.VISIBLE);
                mobileEditLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                otherLoginButton.setVisibility(View.GONE);
                otherLoginLayout.setVisibility(View.GONE);
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back returns to the recovery panel, which clears every input again.
                        switchMode(MODE_MOBILE_PASSWORD);
                    }
                });
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        String newPassword = accountEdit.getText().toString();
                        String newPasswordAgain = passwordEdit.getText().toString();
                        if (TextUtils.isEmpty(newPassword.trim()) || TextUtils.isEmpty(newPasswordAgain.trim())) {
                            showToast("");
                        } else if (!newPassword.equals(newPasswordAgain)) {
                            showToast("两次输入的新密码不一致");
                        } else if (isValidPasswordLength(newPassword)) {
                            backButton.setEnabled(false);
                            actionButton.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);
                            changePassword(resetAccount, resetMobile, newPassword);
                        } else {
                            showToast("密码长度必须在6-20之间");
                        }
                    }
                });
                break;
            // The alternative-login panel only changes visibility: it hides the action button,
            // leaves title and action text empty and shows the back button.
            case MODE_OTHER_LOGIN:
                otherLoginLayout.setVisibility(View.VISIBLE);
                dialogTitleText.setVisibility(View.GONE);
                otherLoginButton.setVisibility(View.GONE);
                registerSuccessLayout.setVisibility(View.GONE);
                accountEditLayout.setVisibility(View.GONE);
                mobileEditLayout.setVisibility(View.GONE);
                passwordEditLayout.setVisibility(View.GONE);
                loginConfigLayout.setVisibility(View.GONE);
                registerHintLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                switchDivider.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                dialogTitleText.setVisibility(View.GONE);
                dialogTitleText.setVisibility(View.GONE);
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int loginMode = loginConfig != MODE_ONEKEY_LOGIN ? MODE_ACCOUNT_LOGIN : MODE_ONEKEY_LOGIN;
                        switchMode(loginMode);
                    }
                });
                break;
            default:
                break;
        }

        // The mobile switch is hidden on simulators, matching onCreate, which never tries mobile
        // login there.
        mobileSwitchButton.setVisibility(XYConfig.isSimulator ? View.GONE : View.VISIBLE);
        OnClickListener passwordGetClick;
        // passwordGetButton serves both code flows. Each flow resets the button only when its own
        // countdown has no pending message, so switching panels mid-countdown keeps the counting
        // text. The button's listener is replaced on every call.
        if (MODE_MOBILE_PASSWORD == mode) {
            if (!passwordCodeHandler.hasMessages(0)) {
                passwordGetButton.setText(ResourceUtils.getResId(this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResourceUtils.getResId(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            passwordGetClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A recovery code needs an account and a mobile of at least 11 characters. The
                    // button stays disabled until the reply or the countdown gives it back.
                    String account = accountEdit.getText().toString();
                    String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(account.trim()) || TextUtils.isEmpty(mobile)) {
                        showToast("账号或手机号不能为空");
                    } else if (mobile.length() >= 11) {
                        passwordGetButton.setEnabled(false);
                        verifyMobileCode(account, mobile, "");
                    } else {
                        showToast("请输入正确的手机号");
                    }
                }
            };
        } else {
            if (!mobileCodeHandler.hasMessages(0)) {
                passwordGetButton.setText(ResourceUtils.getResId(this, "string", "xyyou_mobile_password_get"));
                passwordGetButton.setTextColor(getResources().getColor(ResourceUtils.getResId(this, "color", "xyyou_text_orange")));
                passwordGetButton.setEnabled(true);
            }
            passwordGetClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A login code needs only a mobile of at least 11 characters. mobileLogin's
                    // callbacks re-enable the button on failure, and the countdown does so on
                    // success.
                    String mobile = mobileEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        showToast("手机号不能为空");
                    } else if (mobile.length() >= 11) {
                        passwordGetButton.setEnabled(false);
                        mobileLogin(mobile, "", "");
                    } else {
                        showToast("请输入正确的手机号");
                    }
                }
            };
        }
        passwordGetButton.setOnClickListener(passwordGetClick);
        // Applied after the switch so modes that set no title or action text clear what the
        // previous mode showed.
        dialogTitleText.setText(title);
        actionButton.setText(action);
    }

    /**
     * Applies the activity transition right after super.finish, so every close path on this
     * screen, including cancels and logins, uses it.
     */
    @Override
    public void finish() {
        super.finish();
        // 关闭Activity动画
        overridePendingTransition(ResourceUtils.getResId(this, "anim", ""), ResourceUtils.getResId(this, "anim", ""));
    }

    /**
     * Handles the scanner result. It takes the text after the first '?', splits it into '&' pairs
     * and keeps pairs that have a value after '='. Example: "x?uid=5&token=ab" gives uid 5, token
     * ab and the default type "0", then calls scanLogin. Missing uid or token, or content without
     * '?', shows the expired toast; a cancelled scan shows nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK) {

            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (!StringUtils.isEmpty(content)) {
                    String[] split = content.split("\\?");
                    if (split != null) {
                        if (split != null && split.length > 1) {
                            String[] pairs = split[1].split("&");
                            HashMap<String, String> map = new HashMap<>();

                            try {
                                for (String pair : pairs) {
                                    // Only the text before a second '=' is kept, so "token=a=b"
                                    // yields "a".
                                    String[] keyValue = pair.split("=");
                                    if (keyValue.length > 1) {
                                        map.put(keyValue[0], keyValue[1]);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String uid = map.get("uid");
                            String token = map.get("token");
                            // Type defaults to "0" when the code carries no type pair.
                            String type = map.containsKey("type") ? map.get("type") : "0";
                            if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(token)) {
                                ToastUtils.showToast(this, "二维码已过期，请重新获取");
                            } else {
                                scanLogin(type, uid, token);

                            }
                            // Returning here skips the fallback toast below, so only one message
                            // is shown.
                            return;
                        }


                    }
                }
            }
            ToastUtils.showToast(this, "二维码已过期，请重新获取");

        }
    }

    /**
     * Back never closes the screen directly, because super is not called. The confirmation is
     * built once; its exit button cancels toasts and forwards to the login center's callback
     * onExit when one is set, and its cancel button only dismisses.
     */
    @Override
    public void onBackPressed() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(ResourceUtils.getResId(this, "string", "xyyou_game_exit")))
                    .setNegativeButton(
                            ResourceUtils.getResId(this, "string", "xyyou_update_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitDialog.dismiss();
                                }
                            })
                    .setPositiveButton(
                            ResourceUtils.getResId(this, "string", "xyyou_game_exit"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.cancelToast();
                                    if (XYLoginCenter.instance().callback != null) {
                                        XYLoginCenter.instance().callback.onExit();
                                    }
                                }
                            }).create();
        }
        exitDialog.show();
    }

    /**
     * Steps run in a fixed order: window flags, orientation, layout, intent extras, view binding,
     * listeners, handlers, saved state, and then the start decision. The handlers and savedAccount
     * must exist before the start decision, because every path from there calls switchMode or a
     * request that uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the navigation bar in sticky immersive mode while the
        // login screen is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // 设置横竖屏处理逻辑
        try {
            // Orientation is fixed by config; any exception from the request is caught so layout
            // setup still runs.
            if (XYConfig.isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_dialog_login_register"));
        Intent intent = getIntent();
        // Each extra falls back to null or false when the intent lacks it.
        if (intent != null) {
            guestUid = intent.getStringExtra("guest_uid");
            canCancel = intent.getBooleanExtra("can_cancel", false);
            hasOtherLogin = intent.getBooleanExtra("has_other_login", false);
        }

        dialogLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutDialog"));
        registerAccountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_registerAccount"));
        registerPasswordText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_registerPassword"));
        registerTipsText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_registerTips"));
        registerSuccessLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutRegisterSuccess"));
        versionNameText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_versionName"));
        loadingLayout = (FrameLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_loadingProgress"));
        loginDialogLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutLoginDialog"));
        dialogTitleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_dialogTitle"));
        accountEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_accountEdit"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_passwordEdit"));
        actionButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnAction"));
        scanLoginButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnScanLogin"));
        accountEditLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutAccountEdit"));
        passwordEditLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutPasswordEdit"));
        // The back button's id name is not in the code: it is the view after the switch row.
        View switchRow = findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutSwitch"));
        backButton = ((ViewGroup) switchRow.getParent()).getChildAt(((ViewGroup) switchRow.getParent()).indexOfChild(switchRow) + 1);
        accountEditIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_accountEditIcon"));
        accountSwitchButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_accountSwitch"));
        passwordEditIcon = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_passwordEditIcon"));
        passwordSwitchButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_passwordSwitch"));
        passwordDivider = findViewById(ResourceUtils.getResId(this, "id", "xyyou_passwordEditDivider"));
        passwordGetButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnPasswordGet"));
        loginConfigLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutLoginConfig"));
        registerHintLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutRegisterHint"));
        switchDivider = findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutSwitchDivider"));
        switchLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutSwitch"));
        mobileSwitchButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_mobileSwitch"));
        loginSwitchButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_loginSwitch"));
        registerSwitchButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_registerSwitch"));
        recodePasswordButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnRecodePassword"));
        recodePasswordCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_recodePasswordCheck"));
        autoLoginButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnAutoLogin"));
        autoLoginCheck = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_autoLoginCheck"));
        forgetPasswordButton = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnForgetPassword"));
        mobileEditLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutMobileEdit"));
        mobileEdit = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_mobileEdit"));
        accountDeleteButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_accountDelete"));
        mobileDeleteButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_mobileDelete"));
        passwordDeleteButton = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_passwordDelete"));
        otherLoginButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnOtherLogin"));
        otherLoginLayout = (FrameLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutOtherLogin"));
        // With isPermission on, it asks for camera and storage-read access: full grant opens the
        // scanner for a result, and any denial opens the app's settings page and shows a toast.
        // With isPermission off it opens the scanner directly.
        scanLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XYConfig.isPermission) {
                    AndPermission.with(XYLoginDialogActivity.this).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            //                权限已全部允许
                            Intent intent = new Intent(XYLoginDialogActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_SCAN_CODE);
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            //                包含有权限被拒绝
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            ToastUtils.showToast(XYLoginDialogActivity.this, "缺少权限无法扫描");
                        }
                    }).start();
                } else {
                    Intent intent = new Intent(XYLoginDialogActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_SCAN_CODE);
                }
            }
        });
        // Only cancellable screens let a background tap close the screen with RESULT_CANCELED.
        if (canCancel) {
            dialogLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        otherLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(MODE_OTHER_LOGIN);
            }
        });
        // Each clear button empties its field and hides itself; the field's watcher would also
        // hide it once the text is empty.
        accountDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                accountDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        mobileDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileEdit.setText("");
                mobileDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        passwordDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
                passwordDeleteButton.setVisibility(View.INVISIBLE);
            }
        });
        // After every change the watchers put the cursor at the end and show the clear icon only
        // while the field has text.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountEdit.setSelection(s.length());
                    accountDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mobileEdit.setSelection(s.length());
                    mobileDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    mobileDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordEdit.setSelection(s.length());
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEdit.setTypeface(accountEdit.getTypeface());
        versionNameText.setText(String.format("", "6.1"));

        // The same two drawables mark the checked and unchecked state of both checkboxes.
        final int recodePasswordUncheckId = ResourceUtils.getResId(this, "drawable", "xyyou_bg_edit_gray_stroke");
        final int recodePasswordCheckedId = ResourceUtils.getResId(this, "drawable", "xyyou_icon_checked");

        // false selects the login-code flow, and true the recovery-code flow.
        mobileCodeHandler = new CodeCountdownHandler(this, false);
        passwordCodeHandler = new CodeCountdownHandler(this, true);
        screenshotHandler = new ScreenshotCountdownHandler(this);

        // Saved state is loaded here, before the start decision below reads it.
        savedAccount = XYLoginCenter.instance().getLastAccount(this);
        loginConfig = PreferenceUtils.getLoginConfig(this);
        rememberPassword = PreferenceUtils.isRecodePassword(this);
        recodePasswordCheck.setImageResource(//
                rememberPassword ? recodePasswordCheckedId : recodePasswordUncheckId);
        autoLogin = PreferenceUtils.isAutoLogin(this);
        autoLoginCheck.setImageResource(//
                autoLogin ? recodePasswordCheckedId : recodePasswordUncheckId);
        recodePasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking remember-password also clears auto-login, reusing the unchecked resId
                // for both boxes, so autoLogin never stays true without rememberPassword.
                rememberPassword = !rememberPassword;
                int resId = rememberPassword ? recodePasswordCheckedId//
                        : recodePasswordUncheckId;
                recodePasswordCheck.setImageResource(resId);
                PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, rememberPassword);
                if (!rememberPassword) {
                    autoLogin = false;
                    autoLoginCheck.setImageResource(resId);
                    PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                }
            }
        });
        autoLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking auto-login also checks remember-password, keeping the same rule from
                // the other side.
                autoLogin = !autoLogin;
                int resId = autoLogin ? recodePasswordCheckedId//
                        : recodePasswordUncheckId;
                autoLoginCheck.setImageResource(resId);
                PreferenceUtils.setAutoLogin(XYLoginDialogActivity.this, autoLogin);
                if (autoLogin) {
                    rememberPassword = true;
                    recodePasswordCheck.setImageResource(resId);
                    PreferenceUtils.setRecodePassword(XYLoginDialogActivity.this, rememberPassword);
                }
            }
        });
        forgetPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(MODE_MOBILE_PASSWORD);
            }
        });
        passwordSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between masked and visible text; any other current input type becomes
                // masked.
                int inputType = (passwordEdit.getInputType() == //
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) //
                        ? (InputType.TYPE_CLASS_TEXT | //
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) //
                        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setInputType(inputType);
                passwordSwitchButton.setImageResource(ResourceUtils.getResId(XYLoginDialogActivity.this, "drawable",
                        inputType == (InputType.TYPE_CLASS_TEXT | //
                                InputType.TYPE_TEXT_VARIATION_PASSWORD) ? "" : ""));
            }
        });
        mobileSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch button does nothing when its panel group is already showing, so the
                // form is not rebuilt needlessly.
                if (currentMode == MODE_MOBILE_LOGIN) {
                    return;
                }
                switchMode(MODE_MOBILE_LOGIN);
            }
        });
        loginSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == MODE_ACCOUNT_LOGIN || currentMode == MODE_ONEKEY_LOGIN) {
                    return;
                }
                // The login switch picks the one-key panel only when the last method was 1.
                int mode = loginConfig == MODE_ONEKEY_LOGIN ? MODE_ONEKEY_LOGIN : MODE_ACCOUNT_LOGIN;
                switchMode(mode);
            }
        });
        registerSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == MODE_REGISTER || currentMode == MODE_SHOW_ACCOUNT) {
                    return;
                }
                // The register switch picks the show-account panel only when the last method was
                // 0.
                int mode = loginConfig == MODE_SHOW_ACCOUNT ? MODE_SHOW_ACCOUNT : MODE_REGISTER;
                switchMode(mode);
            }
        });
        // The logout flag is sticky: once set in memory or in preferences it stays set, and both
        // silent logins below are skipped.
        XYLoginCenter.instance().isUserLogout = XYLoginCenter.instance().isUserLogout || PreferenceUtils.isUserLogout(this);
        // Start decision, in order. First: mobile method, not a simulator, not logged out leads to
        // token login. Second: method neither 0 nor 1, not logged out, auto-login on leads to
        // account login with the saved credentials. Third: not a simulator and no saved account
        // leads to a guest fetch. Otherwise the panel is shown, with simulators remapping methods
        // 3, 1 and 0 to 2. Example: loginConfig 2, auto-login on and not logged out takes the
        // second branch.
        boolean useAccountLogin = MODE_ONEKEY_LOGIN == loginConfig ||
                MODE_SHOW_ACCOUNT == loginConfig;
        boolean useMobileLogin = !XYConfig.isSimulator &&
                MODE_MOBILE_LOGIN == loginConfig;
        if (!XYLoginCenter.instance().isUserLogout && useMobileLogin) {
            // Only the two silent logins set retryOnFail, so only their first failure falls back
            // to switchMode.
            retryOnFail = true;
            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            String autoToken = PreferenceUtils.getMobileAutoToken(this);
            mobileLogin(savedAccount.account, "", autoToken);
        } else if (!useAccountLogin && !XYLoginCenter.instance().isUserLogout && autoLogin) {
            retryOnFail = true;
            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            XYLoginCenter.instance().loginWithAccount(XYLoginDialogActivity.this,
                    savedAccount.account, savedAccount.password, this);
        } else if (!XYConfig.isSimulator && TextUtils.isEmpty(savedAccount.account)) {
            loadingLayout.setVisibility(View.VISIBLE);
            loginDialogLayout.setVisibility(View.GONE);
            // Guest fetch with the form hidden; this activity is passed both as the context and as
            // the callback.
            XYLoginCenter.instance().fetchGuestAccount(this, this);
        } else {
            if (XYConfig.isSimulator) {
                // There is no default case, so any other stored value is passed to switchMode
                // unchanged.
                switch (loginConfig) {
                    case MODE_MOBILE_LOGIN:
                        loginConfig = MODE_ACCOUNT_LOGIN;
                        break;
                    case MODE_ONEKEY_LOGIN:
                    case MODE_SHOW_ACCOUNT:
                        loginConfig = MODE_ACCOUNT_LOGIN;
                        break;
                }
            }
            switchMode(loginConfig);
        }
    }

    /**
     * Countdown for the code button, one instance per flow. Each message recomputes the remaining
     * seconds from the recorded send time, flooring the elapsed seconds: at 13.6 s it shows 60 -
     * 13 = 47. While its own mode shows it displays the count, and at zero or below it restores
     * the button and stops. The activity is held weakly, so ticking stops once it is collected.
     */
    private static class CodeCountdownHandler extends Handler {

        private int secondsLeft = 60;
        private WeakReference<XYLoginDialogActivity> activityRef;
        private boolean isPasswordFlow;

        private CodeCountdownHandler(XYLoginDialogActivity activity, boolean isPassword) {
            activityRef = new WeakReference<XYLoginDialogActivity>(activity);
            isPasswordFlow = isPassword;
        }

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (activity != null) {
                // True when the activity is showing this handler's own mode: the recovery panel
                // for the password flow, or the mobile login panel otherwise.
                boolean passwordMode = isPasswordFlow ? MODE_MOBILE_PASSWORD == activity.currentMode : MODE_MOBILE_LOGIN == activity.currentMode;
                secondsLeft = 60 - (int) ((System.currentTimeMillis() - (isPasswordFlow ?
                        activity.passwordCodeSentTime : activity.mobileCodeSentTime)) / 1000);
                if (passwordMode) {
                    if (secondsLeft <= 0) {
                        activity.passwordGetButton.setText(ResourceUtils.getResId(activity, "string", "xyyou_mobile_password_get"));
                        activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResourceUtils.getResId(activity, "color", "xyyou_text_orange")));
                        activity.passwordGetButton.setEnabled(true);
                        // Reset for the next countdown, though the next message recomputes it from
                        // the clock anyway.
                        secondsLeft = 60;
                        return;
                    }
                    activity.passwordGetButton.setText(String.format(Locale.getDefault(), "", secondsLeft));
                    // The gray text marks the waiting state; the orange text is restored when the
                    // countdown ends.
                    activity.passwordGetButton.setTextColor(activity.getResources().getColor(ResourceUtils.getResId(activity, "color", "xyyou_text_gray")));
                }
                // It reposts every second even while another mode is showing, so hasMessages(0)
                // stays true and switchMode leaves the counting text alone until time runs out in
                // the matching mode.
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Two messages drive the register-success panel. Message 1 captures and saves the screen once,
     * and on success starts message 0. Message 0 ticks each second toward three seconds after
     * screenshotTime and then clicks the action button, which runs the listener given to
     * showRegisterSuccess. A failed save starts no countdown.
     */
    private static class ScreenshotCountdownHandler extends Handler {

        int secondsLeft = 3;
        private WeakReference<XYLoginDialogActivity> activityRef;

        public ScreenshotCountdownHandler(XYLoginDialogActivity activity) {
            activityRef = new WeakReference<XYLoginDialogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            XYLoginDialogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // For example, 1.4 s after the save gives 3 - 1 = 2, and 3.0 s gives 0, which
                    // triggers the click.
                    secondsLeft = 3 - (int) ((System.currentTimeMillis() - activity.screenshotTime) / 1000);
                    if (secondsLeft <= 0) {
                        // The click runs the pending login listener, and returning here ends the
                        // countdown without posting again.
                        activity.actionButton.performClick();
                        return;
                    }
                    String countDown = activity.getString(ResourceUtils.getResId(activity, "string", "xyyou_game_start_count_down")) + "(" + secondsLeft + "";
                    activity.actionButton.setText(countDown);
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    Bitmap screenshot = ScreenshotUtils.captureScreen(activity);
                    boolean screenshotSaved = screenshot != null && ScreenshotUtils.saveBitmap(activity, screenshot);
                    if (screenshotSaved) {
                        activity.showToast("保存截图成功");
                        String register = activity.getString(ResourceUtils.getResId(activity, "string", "xyyou_game_start_count_down")) + "";
                        activity.actionButton.setText(register);
                        activity.registerTipsText.setText(ResourceUtils.getResId(activity, "string", "xyyou_bind_phone_tips"));
                        sendEmptyMessageDelayed(0, 1000);
                        // Set right after posting, which still comes before the first tick, since
                        // that tick is delayed by a second.
                        activity.screenshotTime = System.currentTimeMillis();
                    } else {
                        activity.registerTipsText.setText(ResourceUtils.getResId(activity, "string", "xyyou_bind_phone_tips_no_save"));
                        activity.showToast("保存截图失败，请手动截图");
                    }
                    // Re-enabled in both cases, so the user can always start manually, even when
                    // no countdown runs.
                    activity.actionButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Clears the login center's in-progress flag whenever this screen is destroyed, whether it
     * closed through login, cancel or the system.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        XYLoginCenter.instance().loginInProgress = false;
    }

    /**
     * The success panel is shown whatever the user chose, because grantResults is not read; a
     * failed screenshot is reported by the screenshot handler instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            showRegisterSuccess(pendingAccount, pendingListener);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
    }

    /**
     * QR login: it shows the overlay and sends uid, token, game id and type. A reply with errNo
     * "0" stores a user built from the uid and the returned mbtoken in the login center, saves the
     * returned token, the uid and type "1" in the config store, marks the app as opened, finishes,
     * then loads the returned play URL with this activity. Any other reply or an error shows the
     * expired toast.
     */
    private void scanLogin(String type, final String uid, String token) {
        loadingLayout.setVisibility(View.VISIBLE);
        Soul.<com.xy.sdk.network.bean.XYCommonResp<ScanLogin>>loopGet("https://api.gamesdk.example/h5/account/webadlogin")
                .params("uid", uid)
                .params("token", token)
                .params("", XYConfig.gameId)
                .params("type", type)
                .execute(new JsonCallback<com.xy.sdk.network.bean.XYCommonResp<ScanLogin>>(new TypeToken<com.xy.sdk.network.bean.XYCommonResp<ScanLogin>>() {
                }) {
                    @Override
                    public void onError(Response<com.xy.sdk.network.bean.XYCommonResp<ScanLogin>> response) {
                        super.onError(response);
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtils.showToast(XYLoginDialogActivity.this, "二维码已过期，请重新获取");
                    }

                    @Override
                    public void onSuccess(Response<com.xy.sdk.network.bean.XYCommonResp<ScanLogin>> response) {
                        loadingLayout.setVisibility(View.GONE);
                        // The overlay is hidden before errNo is checked, so it goes away on both
                        // outcomes.
                        if (response.body().errNo.equals("0")) {
                            ScanLogin login = response.body().result;
                            ConfigStore.setFirstOpen(XYLoginDialogActivity.this, false);
                            XYLoginCenter.instance().user = new XYUserInfo(uid, "", "", "", "", login.mbtoken);
                            ConfigStore.setPcUid(XYLoginDialogActivity.this, uid);
                            ConfigStore.setPcToken(XYLoginDialogActivity.this, login.token);
                            ConfigStore.setPcType(XYLoginDialogActivity.this, "1");
                            // finish is requested before loadUrl, which still receives this
                            // activity as its context.
                            XYLoginDialogActivity.this.finish();
                            SdkInstanceProvider.getInstance().loadUrl(XYLoginDialogActivity.this, login.playUrl);
                        } else {
                            ToastUtils.showToast(XYLoginDialogActivity.this, "二维码已过期，请重新获取");
                        }


                    }
                });
    }
}
