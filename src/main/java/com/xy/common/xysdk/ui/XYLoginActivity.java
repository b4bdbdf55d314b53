/*
 * Runs the SDK's first login screen, which offers guest login, registration and account login, and
 * on creation can log in automatically from what XYLoginCenter reports as stored. The guest path
 * goes through fetchGuestAccount, which either reuses a stored guest or asks the server for new
 * guest credentials. It then goes through guestLogin, which sends a signed one-key login request,
 * decrypts the returned user data, saves the guest and hands the user to XYLoginCenter. Register
 * and account login go to XYLoginDialogActivity under request code 17. The guest and userInfo
 * fields carry results from the asynchronous callbacks to onActivityResult.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.xy.common.xysdk.util.GdtUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.sdk.common.bean.XYConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Subscriber;

public class XYLoginActivity extends BaseControlActivity {

    private ImageView gamePic;
    private TextView versionName;
    private View guestLoginButton;
    private View registerButton;
    private View accountLoginButton;
    private FrameLayout loadingView;
    private LinearLayout buttonLayout;

    /**
     * Holds the last stored or freshly fetched guest credentials; onActivityResult reads it for
     * request code 18.
     */
    private Guest guest = null;
    /**
     * Set only after a one-key login reply decrypts, and passed to handleLoginSuccess when a bind
     * is cancelled.
     */
    private XYUserInfo userInfo = null;
    /**
     * Built on the first back press and reused, so later presses show the same dialog.
     */
    private AlertDialog exitDialog = null;

    @Override
    public void onBackPressed() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(ResourceUtils.getResId(this, "string", "xyyou_game_exit")))
                    .setNegativeButton(ResourceUtils.getResId(this, "string", "xyyou_update_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            exitDialog.dismiss();
                        }
                    })
                    .setPositiveButton(ResourceUtils.getResId(this, "string", "xyyou_update_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Confirming does not call finish here; it sends an activity_control
                            // broadcast with close_all set to 1.
                            Intent intent = new Intent("activity_control");
                            intent.putExtra("close_all", 1);
                            sendBroadcast(intent);
                        }
                    }).create();
        }
        exitDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onWindowFocusChanged sets the same
        // flags again on every focus change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_xy_login"));

        Intent intent = this.getIntent();
        // Defaults to 0, and only a positive id replaces the layout's own image.
        int gamePicId = 0;
        if(intent != null){
            gamePicId = intent.getIntExtra("game_pic_res", 0);
        }

        gamePic = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_gamePic"));
        versionName = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_versionName"));
        guestLoginButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnGuestLogin"));
        registerButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnRegister"));
        accountLoginButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_btnAccountLogin"));
        loadingView = (FrameLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_loadingProgress"));
        buttonLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_layoutButton"));

        if (gamePicId > 0) {
            gamePic.setImageResource(gamePicId);
        }

        initViews();

        // Auto-login runs only when the loading state is set, and only if a stored guest name or
        // account is non-empty; otherwise the buttons stay usable. INVISIBLE keeps the button
        // row's space while the spinner shows.
        if(XYLoginCenter.instance().getLoadingState(this)) {
            if (XYLoginCenter.instance().getGuestLoadingState(this)) {
                if (!TextUtils.isEmpty(XYLoginCenter.instance().getLastGuest(XYLoginActivity.this).guestName)) {
                    buttonLayout.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    fetchGuestAccount();
                }
            } else {
                XYAccount xyAccount = XYLoginCenter.instance().getLastAccount(XYLoginActivity.this);
                if (!TextUtils.isEmpty(xyAccount.account)) {
                    buttonLayout.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    // The activity passes itself as the listener, so the account result comes back
                    // through XYLoginCenter rather than through a subscriber here.
                    XYLoginCenter.instance().loginWithAccount(this, xyAccount.account, xyAccount.password, XYLoginActivity.this);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared in-progress flag whenever this screen is destroyed, whether or not a
        // login finished.
        XYLoginCenter.instance().loginInProgress = false;
    }

    private void initViews() {
        // Shows version 6.1, the same value both signed queries send as version=6.1.
        versionName.setText(String.format("版本号V%s", "6.1"));
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button row stays visible here, unlike the auto-login path, which hides it.
                loadingView.setVisibility(View.VISIBLE);
                fetchGuestAccount();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both buttons open the same dialog activity under request code 17; only register
                // adds login_or_register=1.
                startActivityForResult(new Intent(XYLoginActivity.this, XYLoginDialogActivity.class).putExtra("login_or_register", 1), 17);
            }
        });

        accountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(new Intent(XYLoginActivity.this, XYLoginDialogActivity.class), 17);
            }
        });
    }

    /**
     * Signs the guest's name and password together with the device and app identifiers, then sends
     * them as a one-key login. A successful reply is decrypted into userInfo, registration events
     * are reported, and the login is handed to XYLoginCenter before this screen closes.
     */
    private void guestLogin(Guest guest) {
        AccountApi accountApi = NetworkCenter.instance().createService(AccountApi.class);
        // Unix time in whole seconds as text; for example 12345678 ms becomes "12345". The same
        // value is passed to signParams and sent with the request.
        final String timestamp = System.currentTimeMillis() / 1000 + "";
        String signedQuery = "";
        try {
            String uid = "";
            // uid stays empty unless a user is already logged in.
            if (XYLoginCenter.instance().isLogined()) {
                uid = XYLoginCenter.instance().getLoginUser().id;
            }
            String productId = XYPayCenter.instance().gameId;
            String appId = AppInfoUtils.getAppKey(this);
            String aid = AppInfoUtils.getAid(this);
            String imei = PreferenceUtils.getIMEI(this);
            String macAddr = PreferenceUtils.getMacAddr(this);
            String bdvid = StringUtils.bdVid;
            String design_id = StringUtils.desginId;
            String etype = "android";
            String model = android.os.Build.MODEL + " Android " + Build.VERSION.RELEASE;
            // Values are joined as they stand, and URL encoding is applied once to the whole
            // signed result at the next step.
            String sourceQuery = "onekeyname=" + guest.guestName + "&onekeypass=" + guest.guestPass + "&bd_vid=" + bdvid + "&design_id=" + design_id
                    + "&appid=" + appId + "&aid=" + aid + "&equip=" + imei + "&gameid=" + productId + "&"
                    + "uid=" + uid + "&version=6.1&macaddr=" + macAddr + "&model=" + model + "&etype=" + etype;
            signedQuery = URLEncoder.encode(XYPayCenter.instance().signParams(sourceQuery, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RxLoader.asyncNetworkSubscribe(accountApi.oneKeyLogin(timestamp, signedQuery, "android"),
                new Subscriber<XYCommonResp<EData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Log.d("guestLogin error", String.valueOf(e.getMessage()));
                        // A failed request hides the spinner and shows the shared network error
                        // message.
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showNetworkError(XYLoginActivity.this);
                    }

                    @Override
                    public void onNext(final XYCommonResp<EData> eDataXYCommonResp) {
                        // The spinner is hidden before the reply is checked, so both the success
                        // and the rejection branches leave it hidden.
                        loadingView.setVisibility(View.GONE);
                        if (eDataXYCommonResp.isSuccess()) {
                            EData eData = eDataXYCommonResp.result;
                            String data = "";
                            try {
                                // eData.time goes to the decrypt call together with the key; the
                                // same onError path as a network failure handles any exception.
                                data = AesUtils.decrypt(eData.encryptedData, "YOUR_DECRYPT_KEY", eData.time);
                            } catch (Exception e) {
                                // A reply that does not decrypt fails like the network.
                                e.printStackTrace();
                                onError(e);
                                return;
                            }
                            userInfo = new Gson().fromJson(data, XYUserInfo.class);

                            // The first matching channel flag picks at most one register upload.
                            // The separate config flag below can add another register log on top
                            // of it.
                            if (userInfo.isTouTiao()) {
                                XYLoginCenter.instance().uploadLogRegister(userInfo.id, "onekeylogin");
                            } else if (userInfo.isUC()) {
                                XYLoginCenter.instance().uploadUcRegister();
                            } else if (userInfo.isBaidu()) {
                                XYLoginCenter.instance().uploadBaiduRegister(userInfo.id);
                            }
                            if (XYConfig.isGDT) {
                                GdtUtils.logRegister(XYLoginActivity.this, userInfo.id, "", XYConfig.imei);
                            }
                            // The guest is saved only after the server accepted its credentials,
                            // then success is reported and this screen finishes.
                            XYLoginCenter.instance().saveGuestLogin(XYLoginActivity.this, guest);
                            XYLoginCenter.instance().handleLoginSuccess(XYLoginActivity.this, userInfo);
                            XYLoginActivity.this.finish();
                        } else {
                            // A server rejection shows the server's own message and leaves the
                            // screen open.
                            Toast.makeText(XYLoginActivity.this, eDataXYCommonResp.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Reuses a stored guest when XYLoginCenter has one. Otherwise it requests new guest
     * credentials with a signed query that carries only device and app identifiers, then passes
     * them to guestLogin.
     */
    private void fetchGuestAccount() {

        if (XYLoginCenter.instance().hasGuestLogin(this)) {
            guest = XYLoginCenter.instance().getLastGuest(this);
            guestLogin(guest);
        } else {
            AccountApi accountApi = NetworkCenter.instance().createService(AccountApi.class);
            // Same seconds-based timestamp and signing scheme as in guestLogin, without guest name
            // or password.
            final String timestamp = System.currentTimeMillis() / 1000 + "";
            String signedQuery = "";
            try {
                String uid = "";
                if (XYLoginCenter.instance().isLogined()) {
                    uid = XYLoginCenter.instance().getLoginUser().id;
                }
                String productId = XYPayCenter.instance().gameId;
                String appId = AppInfoUtils.getAppKey(this);
                String aid = AppInfoUtils.getAid(this);
                String imei = PreferenceUtils.getIMEI(this);
                String macaddr = PreferenceUtils.getMacAddr(this);
                String sourceQuery = "equip=" + imei + "&macaddr=" + macaddr + "&aid=" + aid
                        + "&appid=" + appId + "&gameid=" + productId + "&uid=" + uid + "&" +
                        "version=6.1&etype=android";
                signedQuery = URLEncoder.encode(XYPayCenter.instance().signParams(sourceQuery, timestamp), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            RxLoader.asyncNetworkSubscribe(accountApi.getKey(timestamp, signedQuery, "android"),
                    new Subscriber<XYCommonResp<EData>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(final Throwable e) {
                            Log.d("getGuestAccount error", String.valueOf(e.getMessage()));
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showNetworkError(XYLoginActivity.this);
                        }

                        @Override
                        public void onNext(final XYCommonResp<EData> eDataXYCommonResp) {
                            // On success the spinner is left visible, because guestLogin's second
                            // request follows directly.
                            if (eDataXYCommonResp.isSuccess()) {
                                EData eData = eDataXYCommonResp.result;
                                String data = "";
                                try {
                                    data = AesUtils.decrypt(eData.encryptedData, "YOUR_DECRYPT_KEY", eData.time);
                                } catch (Exception e) {
                                    // A reply that does not decrypt fails like the network.
                                    e.printStackTrace();
                                    onError(e);
                                    return;
                                }

                                // Overwrites the guest field; it is persisted only if the
                                // following one-key login succeeds.
                                guest = new Gson().fromJson(data, Guest.class);
                                guestLogin(guest);
                            } else {
                                Toast.makeText(XYLoginActivity.this, eDataXYCommonResp.msg, Toast.LENGTH_LONG).show();
                                // A rejected key request hides the spinner after showing the
                                // server's message.
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 closes this screen only on RESULT_OK; any other result leaves the login
        // buttons available.
        if (17 == requestCode && Activity.RESULT_OK == resultCode) {
            finish();
        } else if (18 == requestCode) {     //处理绑定回调结果

            // A confirmed bind marks the guest bound and saves it, then finishes without calling
            // handleLoginSuccess.
            if (resultCode == Activity.RESULT_OK) {      //确认绑定
                guest.isBind = "1";
                XYLoginCenter.instance().saveGuestLogin(XYLoginActivity.this, guest);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {     //取消绑定
                // A cancelled bind saves the guest unchanged and reports the login with the
                // userInfo kept from guestLogin.
                XYLoginCenter.instance().saveGuestLogin(XYLoginActivity.this, guest);
                XYLoginCenter.instance().handleLoginSuccess(XYLoginActivity.this, userInfo);
                finish();
            }

        }
    }
}
