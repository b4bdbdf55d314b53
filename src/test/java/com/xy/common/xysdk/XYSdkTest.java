/*
 * Checks XYSdk's entry points against the simulated device and test server. It covers init reading
 * app keys and the clipboard link, onCreate's getkey request and pay setup, the wait for the
 * phone-state permission, the active-login report schedule, the update offer and download, and the
 * overlay permission. served counts are compared with snapshots taken before each action.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.SpUtils;
import com.xy.common.xysdk.util.StringUtils;

import host.WithServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

public class XYSdkTest extends WithServer {
    /**
     * JUnit builds a new instance for each test, so each test drives its own set-up activity.
     */
    private final ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();

    @After
    public void latestVersion() {
        // Cleared after each test so the version set by the update test does not carry over.
        System.clearProperty("standin.apkVersion");
    }

    @Test
    public void initTakesAppKeysAndTheClipboardChannelLink() {
        ((ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                ClipData.newPlainText("link", "kyxy::app=10108&aid=1&bd_vid=bd7&desgin_id=d7::kyxy"));

        // The clipboard text between kyxy:: and ::kyxy carries the query that init splits into
        // appid, aid, bd_vid and desgin_id.
        XYSdk.init(device.app, "108");

        assertEquals("10108", StringUtils.appid);
        assertEquals("1", StringUtils.aid);
        assertEquals("bd7", StringUtils.bdVid);
        assertEquals("d7", StringUtils.desginId);
        // The whole inner query is kept under the bdVid preference.
        assertEquals("app=10108&aid=1&bd_vid=bd7&desgin_id=d7", SpUtils.getValue(device.app, "bdVid", ""));
    }

    @Test
    public void onCreateSetsUpLoginAndPayAndTheControlReceiverClosesTheScreen() {
        long guests = served("www.sdk.example/mgsdk/account/getkey");
        XYSdk.init(device.app, "108");
        XYSdk.onCreate(game.get());
        device.settle(1000);

        assertEquals(guests + 1, served("www.sdk.example/mgsdk/account/getkey"));
        assertEquals("https://www.h5games.example/h5/pay/index", XYPayCenter.instance().config.payUrl);
        assertEquals("108", XYPayCenter.instance().gameId);
        // The activity_control broadcast with close_all set to 1 must finish the activity.
        device.app.sendBroadcast(new Intent("activity_control").putExtra("close_all", 1));
        device.settle(100);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void withoutPhoneStatePermissionInitWaitsForTheAnswer() {
        shadowOf(device.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        long guests = served("www.sdk.example/mgsdk/account/getkey");
        XYSdk.onCreate(game.get());
        device.settle(500);
        // Without the permission, onCreate asks for it with XYSdk's request code and sends no
        // getkey request yet.
        assertEquals(XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE, shadowOf(game.get()).getLastRequestedPermission().requestCode);
        assertEquals(guests, served("www.sdk.example/mgsdk/account/getkey"));

        // -1 is PERMISSION_DENIED: even a refusal lets init go on and make its getkey request.
        XYSdk.onRequestPermissionsResult(game.get(), XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        device.settle(500);
        assertEquals(guests + 1, served("www.sdk.example/mgsdk/account/getkey"));
    }

    @Test
    public void activeLoginIsReportedOnceADayOnDestroyAndEveryFiveMinutesWhileRunning() {
        long reports = served("www.sdk.example/mgsdk/sdkconfig/logingame");
        XYSdk.onDestroy(game.get());
        // Two destroys, from two activities, still give only one report.
        XYSdk.onDestroy(Robolectric.buildActivity(Activity.class).setup().get());
        device.settle(500);
        assertEquals(reports + 1, served("www.sdk.example/mgsdk/sdkconfig/logingame"));

        XYSdk.onCreate(game.get());
        device.settle(300);
        // Backdating the last config time by 360000 ms, six minutes, makes onResume send a second
        // report.
        com.xy.common.xysdk.util.PreferenceUtils.setLastTimeOfSDKConfig(device.app, System.currentTimeMillis() - 360000);
        XYSdk.onResume(game.get());
        device.settle(300);
        assertEquals(reports + 2, served("www.sdk.example/mgsdk/sdkconfig/logingame"));
        // Advancing 300000 ms, five minutes, adds no further report on its own.
        device.advance(300000).settle(300);
        assertEquals(reports + 2, served("www.sdk.example/mgsdk/sdkconfig/logingame"));
        XYSdk.onDestroy(game.get());
    }

    @Test
    public void checkUpdateOffersNewerVersionThenDownloadsAndInstalls() {
        // With the version property set to 2, checkUpdate shows the update offer.
        System.setProperty("standin.apkVersion", "2");
        XYSdk.checkUpdate(game.get(), "108");
        device.settle(800);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，请更新后进入游戏。", shadowOf(offer).getMessage().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's button stays disabled while the download runs and is enabled once
        // the install intent has started.
        assertFalse(progress.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        device.settle(300);
        DownloadManager downloads = (DownloadManager) device.app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor download = downloads.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals("http://www.update-service.example/apk/game.apk",
                download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));

        // The install intent uses the file-provider URI of the downloaded game.apk.
        Intent install = shadowOf(device.app).getNextStartedActivity();
        assertEquals("content://com.xy.h5game.fileprovider/apkDownloads/game.apk", install.getDataString());
        assertTrue(progress.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void alertWindowPermissionOpensTheOverlaySettings() {
        XYSdk.requestAlertWindowPermission(game.get());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // hasPermissionOnActivityResult follows the overlay setting both ways.
        assertTrue(XYSdk.hasPermissionOnActivityResult(game.get()));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(XYSdk.hasPermissionOnActivityResult(game.get()));
    }
}
