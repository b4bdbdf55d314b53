/*
 * Runs the game screen end to end with the device and test server inherited from WithServer. It
 * covers login and the play URL, pending order checks, the page bridge returned by js(), back
 * handling in both orientations and the file chooser. Most tests log in first and then move the
 * clock with device.advance. Server traffic is checked by comparing served counts with snapshots
 * taken before the action.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.ss.android.common.applog.TeaAgent;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginDialogActivity;
import com.xy.common.xysdk.util.SpUtils;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.web.BaseWebChromeClient;

import host.Device;
import host.WithServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;

public class GameTest extends WithServer {

    /**
     * Device.call invokes the named bridge method on this object with string arguments and returns
     * its result.
     */
    private Object js() {
        return device.gameBridge();
    }

    @Test
    public void loginLoadsPlayUrlWithTokenIdsAndSysinfo() throws Exception {
        toLoginDialog().tap("账号登录").type("xyyou_accountEdit", "xytest01").type("xyyou_passwordEdit", "123456")
                .tap("进入游戏");
        assertTrue(device.newToasts().contains("登录成功，正在加载游戏..."));
        // The play URL is checked only after 12 seconds have been advanced, the same span the
        // closed-screen test waits out.
        device.advance(12000);

        String token = XYLoginCenter.instance().getLoginUser().token;
        String url = device.gameUrl();
        assertTrue(url, url.startsWith("https://www.h5games.example/h5/game/play?appid=10108&aid=1&gameid=108&native_token="
                + token + "&sid=0&native_uid=100001&sysinfo="));
        // indexOf plus 8 skips the eight characters of "sysinfo=", leaving the URL-encoded JSON
        // that ends the URL.
        JSONObject sysinfo = new JSONObject(URLDecoder.decode(url.substring(url.indexOf("sysinfo=") + 8), "UTF-8"));
        assertEquals(XYConfig.res, sysinfo.getString("resolution"));
        assertEquals("1.0", sysinfo.getString("appVersion"));
        assertTrue(sysinfo.has("ram") && sysinfo.has("cpuModel") && sysinfo.has("mobileModel") && sysinfo.has("androidSDK"));
    }

    @Test
    public void gameScreenClosedDuringX5CountdownGetsNoPage() {
        toLoginDialog().tap("账号登录").type("xyyou_accountEdit", "xytest01").type("xyyou_passwordEdit", "123456")
                .tap("进入游戏").settle(800);
        // Finished 800 ms after tapping, well before the 12 seconds advanced next.
        Activity game = device.top();
        game.finish();
        device.advance(12000);

        assertTrue(game.isDestroyed());
        assertNull(Device.find(game));
    }

    @Test
    public void pendingOrderCheckResumesAfterLogin() {
        String check = "https://www.h5games.example/h5/api/checkorder?app_order_id=pending1";
        // Saved before login as a JSON array under check_url_list, the same key queryOrder later
        // writes to.
        SpUtils.putValue(device.app, "check_url_list", new JSONArray(Arrays.asList(check)).toString());
        long before = served("www.h5games.example/h5/api/checkorder");

        loggedIn("xytest01", "123456").settle(300);

        assertTrue(served("www.h5games.example/h5/api/checkorder") > before);
    }

    @Test
    public void bridgeKeepsPageDataInPreferences() {
        loggedIn("xytest01", "123456");
        Device.call(js(), "setData", "level", "12");
        Device.call(js(), "setData", "coins", "300");
        assertEquals("12", Device.call(js(), "getData", "level"));

        Device.call(js(), "removeData", "level");
        // A removed key reads back as an empty string, not null.
        assertEquals("", Device.call(js(), "getData", "level"));
        Device.call(js(), "clearData");
        // clearData drops every key, including coins, which removeData left alone.
        assertEquals("", Device.call(js(), "getData", "coins"));
    }

    @Test
    public void checkGameAndDownloadGameLaunchOrDownload() {
        loggedIn("xytest01", "123456");
        // One flag per package in the given order; the package flagged 1 is the one downloadGame
        // later launches instead of downloading.
        assertEquals("1,0", Device.call(js(), "checkGame", "com.xy.h5game,com.other.game"));

        Device.call(js(), "downloadGame", "com.other.game,https://www.h5games.example/apk/other.apk");
        device.settle(200);
        DownloadManager dm = (DownloadManager) device.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(device.newToasts().contains("正在下载，请稍等..."));
        assertEquals("content://com.xy.h5game.fileprovider/apkDownloads/game.apk",
                device.systemIntents.get(device.systemIntents.size() - 1).getDataString());

        Device.call(js(), "downloadGame", "com.xy.h5game,https://www.h5games.example/apk/other.apk");
        device.settle(500);
        // Still one download request, because the package flagged 1 is opened through
        // SplashActivity instead.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertNotNull(device.activity(SplashActivity.class));
    }

    @Test
    public void nativeLoginLogsOutOrSwitchesAccount() {
        loggedIn("xytest01", "123456");
        // With "2,switch" the login dialog opens with can_cancel set, so tapping its layout leads
        // back to MainActivity.
        Device.call(js(), "nativeLogin", "2,switch");
        device.settle(500);
        assertTrue(device.top(XYLoginDialogActivity.class).getIntent().getBooleanExtra("can_cancel", false));
        device.tap("xyyou_layoutDialog");
        device.top(MainActivity.class);

        Device.call(js(), "nativeLogin", "1,logout");
        device.settle(500);
        device.top(XYLoginDialogActivity.class);
        // Logout also opens the dialog, but it marks the user as logged out.
        assertTrue(XYLoginCenter.instance().isUserLogout);
    }

    /** The portrait game page, whose bridge has queryOrder. */
    private void loggedInPortrait() {
        toLoginDialog();
        // Set after toLoginDialog, because loading the game config there sets isLandscape to true,
        // as StartTest checks; only the portrait page's bridge has queryOrder.
        XYConfig.isLandscape = false;
        device.tap("账号登录").type("xyyou_accountEdit", "xytest01").type("xyyou_passwordEdit", "123456").tap("进入游戏")
                .advance(12000);
    }

    @Test
    public void queryOrderPollsUntilPaidThenReportsAndDropsTheCheck() {
        loggedInPortrait();
        XYLoginCenter.instance().getLoginUser().from = "toutiao";
        // from is set before the order so the paid purchase is reported through TeaAgent, whose
        // record list starts empty.
        TeaAgent.RECORDED.clear();

        Device.call(js(), "queryOrder", "1", "sign", "tok", "c1", "cn", "order77", "p1", "6", "md5", "cb", "ext", "100001", "s1");
        device.settle(300);
        String stored = (String) SpUtils.getValue(device.app, "check_url_list", "");
        assertTrue(stored, stored.contains("app_order_id=order77"));
        // First 10-second poll: the order is still unpaid, so nothing is reported.
        device.advance(10000).settle(300);
        assertTrue(TeaAgent.RECORDED.isEmpty());

        Map<String, String> paid = serverState("paidOrders");
        // Marking order77 paid on the server lets the next poll succeed, after which the check is
        // removed from preferences.
        paid.put("order77", "6");
        device.advance(10000).settle(300);

        assertTrue(TeaAgent.RECORDED.toString(), TeaAgent.RECORDED.contains("purchase 元宝 元宝 1 1 支付宝 人民币 true 1"));
        assertEquals("[]", SpUtils.getValue(device.app, "check_url_list", ""));
    }

    @Test
    public void orderCheckStopsAfterFourMinutes() {
        loggedInPortrait();
        XYLoginCenter.instance().getLoginUser().from = "toutiao";
        Device.call(js(), "queryOrder", "1", "sign", "tok", "c1", "cn", "never1", "p1", "6", "md5", "cb", "ext", "100001", "s1");

        // 241000 ms is four minutes and one second, just past 240000, so the never-paid check has
        // been given up and removed.
        device.advance(241000).settle(300);

        assertEquals("[]", SpUtils.getValue(device.app, "check_url_list", ""));
    }

    @Test
    public void landscapeBackAsksToExitAndPageCloseEndsTheApp() {
        loggedIn("xytest01", "123456");
        device.back();
        assertNotNull(device.dialog());
        device.tap("取消");
        assertNull(device.dialog());

        // exitStatusOf runs the action and returns the exit status it ends with; closing from the
        // page must end the app with 0.
        assertEquals(0, exitStatusOf(() -> Device.call(js(), "close")));
    }

    @Test
    public void portraitBackGoesBackInThePageThenAsksToPressAgain() {
        loggedIn("xytest01", "123456");
        XYConfig.isLandscape = false;
        shadowOf(device.gameWebView()).setCanGoBack(true);

        // With page history, back goes back in the WebView exactly once instead of prompting.
        device.back();
        assertEquals(1, shadowOf(device.gameWebView()).getGoBackInvocations());

        shadowOf(device.gameWebView()).setCanGoBack(false);
        // Discards earlier toasts so the next check sees only the prompt, spaces included.
        device.newToasts();
        device.advance(1500).back();
        assertEquals(Arrays.asList("  再按一次退出游戏  "), device.newToasts());
        // A second back right after the prompt ends the app with status 0.
        assertEquals(0, exitStatusOf(() -> device.back()));
    }

    @Test
    public void fileChooserResultReachesThePage() {
        loggedIn("xytest01", "123456");
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> page = value -> chosen[0] = value;
        // The chooser is opened by calling the client directly, and the first system intent must
        // be ACTION_CHOOSER.
        shadowOf(device.gameWebView()).getWebChromeClient().onShowFileChooser(device.gameWebView(), page, null);
        device.settle(100);
        assertEquals(Intent.ACTION_CHOOSER, device.systemIntents.get(0).getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(device.top()).callOnActivityResult(XYConfig.FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(picked, chosen[0][0]);
        // The static pending callback is cleared once the result has been handed over.
        assertNull(BaseWebChromeClient.uploadCallbackArray);
    }
}
