/*
 * Drives the login dialog against the test server through every entry path: guest one-key
 * register, account login with its input checks, saved-account auto login, the saved-account
 * drop-down, registration rules, SMS mobile login, password reset, the exit prompt, QR and saved
 * PC login, and the login activity. Assertions read widget text, new toasts, the activity on top,
 * the login user and the values left in preferences. The expected strings are the app's own
 * Chinese messages.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.LoginActivityDelegate;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.sdk.common.SdkInstanceProvider;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.device.ConfigStore;

import host.Device;
import host.WithServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class LoginTest extends WithServer {

    /**
     * Reads the visible text of the TextView with the given id name.
     */
    private String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    /**
     * Looks up the code the server recorded as sent to this number; it is null if no code was
     * sent.
     */
    private String smsCode(String mobile) {
        Map<String, String> codes = serverState("smsCodes");
        return codes.get(mobile);
    }

    @Test
    public void guestAccountOneKeyRegisterShowsSuccessThenEntersGame() {
        toLoginDialog();
        String guest = text("xyyou_accountEdit");
        // The dialog opens with a generated guest account starting with "xy" and offers one-key
        // register on its action button.
        assertTrue(guest.startsWith("xy"));
        assertEquals("一键注册", text("xyyou_btnAction"));

        device.tap("一键注册");

        assertEquals("注册成功", text("xyyou_dialogTitle"));
        assertEquals(guest, text("xyyou_registerAccount"));
        // Registration also saves a screenshot of the new account and reports it with a toast.
        assertTrue(device.newToasts().contains("保存截图成功"));
        assertTrue(text("xyyou_btnAction").startsWith("进入游戏"));
        // After 3.5 s the dialog enters the game by itself, and the guest becomes both the login
        // user and the last account in preferences.
        device.settle(3500);
        device.top(MainActivity.class);
        assertEquals(guest, XYLoginCenter.instance().getLoginUser().nickName);
        assertEquals(guest, PreferenceUtils.getLastAccountLogin(device.app));
    }

    @Test
    public void accountLoginShowsServerErrorsAndRefusesEmptyFields() {
        // The wrong password and the unknown account are each refused by the server with its own
        // toast.
        toLoginDialog().tap("账号登录").type("xyyou_accountEdit", "xytest01").type("xyyou_passwordEdit", "wrong1").tap("进入游戏");
        assertEquals(Arrays.asList("密码错误"), device.newToasts());

        device.type("xyyou_accountEdit", "nobody01").tap("进入游戏");
        assertEquals(Arrays.asList("账号不存在"), device.newToasts());

        // A single space counts as an empty password and is refused before any request is sent.
        device.type("xyyou_passwordEdit", " ").tap("进入游戏");
        assertEquals(Arrays.asList("账号或密码不能为空"), device.newToasts());
        // The account "a" plus 21 digits is 22 characters, two over the limit of 20.
        device.type("xyyou_accountEdit", "a123456789012345678901").type("xyyou_passwordEdit", "123456").tap("进入游戏");
        assertEquals(Arrays.asList("账号长度不能超过20"), device.newToasts());

        device.type("xyyou_accountEdit", "xytest01").tap("进入游戏");
        device.top(MainActivity.class);
        assertEquals("100001", XYLoginCenter.instance().getLoginUser().id);
        // A successful account login leaves login config 2; mobile login leaves 3.
        assertEquals(2, PreferenceUtils.getLoginConfig(device.app));
    }

    @Test
    public void savedAccountLogsInAutomaticallyOnStart() {
        // A saved account, its password and config 2 are enough for the dialog to log in with no
        // taps.
        PreferenceUtils.setLastAccountLogin(device.app, "xytest01");
        PreferenceUtils.setLastAccountPwd(device.app, "123456");
        PreferenceUtils.setLoginConfig(device.app, 2);

        toLoginDialog();

        device.top(MainActivity.class);
        assertEquals("100001", XYLoginCenter.instance().getLoginUser().id);
    }

    @Test
    public void dropDownFillsSavedAccountsAndRememberPasswordCanBeTurnedOff() {
        PreferenceUtils.setAccountList(device.app, new ArrayList<>(Arrays.asList(
                new XYAccount("xytest01", "123456"), new XYAccount("vipplayer", "654321"))));
        PreferenceUtils.setLastAccountLogin(device.app, "xytest01");
        PreferenceUtils.setLastAccountPwd(device.app, "123456");
        PreferenceUtils.setLoginConfig(device.app, 2);
        // Unlike the auto-login test, the logout flag is set, so the dialog stays open and shows
        // the saved password instead of logging in.
        PreferenceUtils.setUserLogout(device.app, true);

        toLoginDialog();
        assertEquals("123456", text("xyyou_passwordEdit"));
        device.tap("xyyou_accountSwitch").tap("vipplayer");
        assertEquals("vipplayer", text("xyyou_accountEdit"));
        assertEquals("654321", text("xyyou_passwordEdit"));

        // Turning off remember-password also turns off auto-login.
        device.tap("记住密码");
        assertFalse(PreferenceUtils.isRecodePassword(device.app));
        assertFalse(PreferenceUtils.isAutoLogin(device.app));
    }

    @Test
    public void savedAccountListKeepsTheFourNewest() {
        toLoginDialog();
        XYLoginCenter center = XYLoginCenter.instance();
        // Five accounts are saved in order. The list keeps the newest first and holds only four,
        // so acc1 is dropped.
        for (String name : new String[]{"acc1", "acc2", "acc3", "acc4", "acc5"}) {
            center.saveAccountToList(device.app, new XYAccount(name, "pw"));
        }
        ArrayList<XYAccount> saved = PreferenceUtils.getAccountList(device.app);
        assertEquals(Arrays.asList("acc5", "acc4", "acc3", "acc2"),
                Arrays.asList(saved.get(0).account, saved.get(1).account, saved.get(2).account, saved.get(3).account));
        assertEquals(4, saved.size());
    }

    @Test
    public void registerRefusesBadFieldsThenMakesTheAccount() {
        PreferenceUtils.setLoginConfig(device.app, 2);
        PreferenceUtils.setUserLogout(device.app, true);
        toLoginDialog().tap("注册");
        // The register screen also prefills a generated account starting with "xy".
        assertTrue(text("xyyou_accountEdit").startsWith("xy"));

        // "12345678" has no letter, so the account rule fails; the next try, "12345", is five
        // characters, so the password length rule fails.
        device.type("xyyou_accountEdit", "12345678").type("xyyou_passwordEdit", "abcdef").tap("一键注册");
        assertEquals(Arrays.asList("账号必须包含字母且长度在6-20之间\n若为手机号，请前往手机登录"), device.newToasts());
        device.type("xyyou_accountEdit", "newplayer1").type("xyyou_passwordEdit", "12345").tap("一键注册");
        assertEquals(Arrays.asList("密码长度必须在6-20之间"), device.newToasts());

        device.type("xyyou_passwordEdit", "abcdef").tap("一键注册");
        assertEquals("newplayer1", text("xyyou_registerAccount"));
        device.settle(3500);
        assertEquals("newplayer1", XYLoginCenter.instance().getLoginUser().nickName);
    }

    @Test
    public void mobileLoginSendsCodeCountsDownAndLogsIn() {
        toLoginDialog().tap("手机登录").type("xyyou_mobileEdit", "13800000001").tap("获取验证码");

        assertEquals(Arrays.asList("验证码发送成功"), device.newToasts());
        // The send-code button is disabled straight after sending, while its countdown runs.
        assertFalse(device.view("xyyou_btnPasswordGet").isEnabled());
        String code = smsCode("13800000001");
        assertNotNull(code);

        device.type("xyyou_passwordEdit", code).tap("进入游戏");
        device.top(MainActivity.class);
        assertEquals("13800000001", XYLoginCenter.instance().getLoginUser().nickName);
        assertEquals(3, PreferenceUtils.getLoginConfig(device.app));
        // Mobile login stores an auto-login token for later starts.
        assertFalse(PreferenceUtils.getMobileAutoToken(device.app).isEmpty());
    }

    @Test
    public void forgottenPasswordChecksCodeThenSetsNewPassword() {
        createAccount("resetme01", "oldpass");
        toLoginDialog().tap("账号登录").tap("忘记密码")
                .type("xyyou_accountEdit", "resetme01").type("xyyou_mobileEdit", "13900000002").tap("获取验证码");
        assertEquals(Arrays.asList("验证码发送成功"), device.newToasts());
        device.type("xyyou_passwordEdit", smsCode("13900000002")).tap("修改密码");
        assertEquals("修改密码", text("xyyou_dialogTitle"));

        // On the change-password screen, the account and password fields take the new password and
        // its confirmation, so different values give the mismatch toast.
        device.type("xyyou_accountEdit", "newpass1").type("xyyou_passwordEdit", "newpass2").tap("xyyou_btnAction");
        assertEquals(Arrays.asList("两次输入的新密码不一致"), device.newToasts());
        device.type("xyyou_passwordEdit", "newpass1").tap("xyyou_btnAction");

        // After the reset the account field holds the reset account, ready for a login with the
        // new password.
        assertEquals("resetme01", text("xyyou_accountEdit"));
        device.tap("进入游戏");
        device.top(MainActivity.class);
        assertEquals("resetme01", XYLoginCenter.instance().getLoginUser().nickName);
    }

    @Test
    public void backOnLoginDialogAsksBeforeExiting() {
        // Back shows a dialog whose message is "退出游戏" (exit game); cancel closes it. A second back
        // and tapping exit end the process with status 0.
        toLoginDialog().back();
        AlertDialog dialog = (AlertDialog) device.dialog();
        assertEquals("退出游戏", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
        device.tap("取消");
        assertNull(device.dialog());

        device.back();
        assertEquals(0, exitStatusOf(() -> device.tap("退出游戏")));
    }

    @Test
    public void qrScanLoginLoadsThePlayUrl() {
        toLoginDialog();
        // The PC-login flag is set before scan login is chosen.
        XYConfig.isPCLogin = true;
        device.tap("账号登录").tap("扫码登录");
        Map<String, String> pcTokens = serverState("pcTokens");
        // The scanned text carries the uid, the token the server issued for that uid, and type=1.
        device.type("扫描内容", "https://www.h5games.example/h5/qrlogin?uid=100001&token=" + pcTokens.get("100001") + "&type=1")
                .tap("确定");

        device.top(MainActivity.class);
        // Advancing 12 s lets the delayed load run; the game then loads the play page with a
        // native token.
        device.advance(12000);
        assertTrue(device.gameUrl().startsWith("https://www.h5games.example/h5/game/play?uid=100001&native_token="));
        assertEquals("100001", XYLoginCenter.instance().getLoginUser().id);
    }

    @Test
    public void pcLoginSavedOnTheDeviceLogsInOnStart() {
        toLoginDialog();
        Map<String, String> pcTokens = serverState("pcTokens");
        // A saved PC login of uid, token and type "0" is picked up by initImei, which loads the
        // play page and leaves the stored type as "1".
        ConfigStore.setPcUid(device.app, "100001");
        ConfigStore.setPcToken(device.app, pcTokens.get("100001"));
        ConfigStore.setPcType(device.app, "0");
        XYConfig.isPCLogin = true;

        ((LoginActivityDelegate) SdkInstanceProvider.getInstance()).initImei(device.activity(MainActivity.class));
        device.settle(500).advance(12000);

        String url = shadowOf(Device.find(device.activity(MainActivity.class))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.h5games.example/h5/game/play?uid=100001&native_token="));
        assertEquals("1", ConfigStore.getPcType(device.app));
    }

    @Test
    public void loginCenterReportsAndLogoutOpensTheDialogAgain() {
        loggedIn("xytest01", "123456");
        // Both counters are read first, so each report must add exactly one request.
        long playLogs = served("www.sdk.example/mgsdk/account/playlog");
        long roles = served("www.sdk.example/mgsdk/account/createRole");

        XYLoginCenter.instance().playLog(device.app, "100001", "108", "1", "r1", "hero", "10");
        XYLoginCenter.instance().createRole(device.app, "100001", "108", "1", "r1", "hero");
        XYLoginCenter.instance().logout(device.top());
        device.settle(500);

        assertEquals(playLogs + 1, served("www.sdk.example/mgsdk/account/playlog"));
        assertEquals(roles + 1, served("www.sdk.example/mgsdk/account/createRole"));
        // Logout clears the stored uid to an empty string and reopens the login dialog.
        assertEquals("", PreferenceUtils.getUid(device.app));
        device.top(XYLoginDialogActivity.class);
    }

    @Test
    public void loginActivityOpensTheDialogForAResultAndClosesOnLogin() {
        device.open(new Intent(device.app, XYLoginActivity.class));
        XYSdk.onCreate(device.top());
        device.settle(500).tap("账号登录");
        device.top(XYLoginDialogActivity.class);

        device.tap("账号登录").type("xyyou_accountEdit", "xytest01").type("xyyou_passwordEdit", "123456").tap("进入游戏");

        // Once login succeeds the login activity has finished and is no longer found.
        assertNull(device.activity(XYLoginActivity.class));
        assertNotNull(XYLoginCenter.instance().getLoginUser());
    }
}
