/*
 * Tests the update flow of the SDK. A system property sets the version the server reports, and
 * that choice drives each case. A newer version shows a dialog whose cancel ends the app. Choosing
 * update enqueues a download, which Device completes before an install intent reaches the system.
 * A download is installed only when its MD5 matches. A manual check with nothing newer answers
 * with a toast. Each test reads the Device's shared download queue, system intents and toast list
 * after letting time pass.
 */
package com.xy.sdk.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;

import host.WithServer;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class UpdateTest extends WithServer {

    /**
     * Runs after each test, so a version set by one test never reaches the next one.
     */
    @After
    public void latestVersion() {
        System.clearProperty("standin.apkVersion");
    }

    /**
     * This is the same service Device.finishDownloads queries, so the test sees the queue that the
     * host completes.
     */
    private DownloadManager downloads() {
        return (DownloadManager) device.app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The update dialog belongs to the game screen, so it shows once the login dialog is gone. */
    @Test
    public void newerVersionShowsDialogAndCancelClosesTheApp() {
        // The dialog's text echoes this value, as the assertion on "新版本 2" shows.
        System.setProperty("standin.apkVersion", "2");
        loggedIn("xytest01", "123456");

        assertNotNull(device.dialog());
        assertEquals("新版本 2", ((TextView) device.view("tv_content")).getText().toString());
        // The assertion expects the cancel tap to end the app with exit status 0.
        assertEquals(0, exitStatusOf(() -> device.tap("tv_cancel")));
    }

    @Test
    public void updateDownloadsThenInstallsThroughTheFileProvider() {
        System.setProperty("standin.apkVersion", "2");
        // Device.tap settles for 300 ms, and each settle step runs finishDownloads, so the
        // enqueued download has already ended when the queries below run.
        loggedIn("xytest01", "123456").tap("tv_update");

        // An empty query matches every download, so a count of 1 shows that the tap enqueued
        // exactly one.
        Cursor download = downloads().query(new DownloadManager.Query());
        assertEquals(1, download.getCount());
        assertTrue(download.moveToFirst());
        assertEquals("http://www.update-service.example/apk/game.apk",
                download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS)));

        // Device.start records each intent that resolves outside the app's package, so the newest
        // entry is the install request.
        Intent install = device.systemIntents.get(device.systemIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the FileProvider authority as a content URI, not as a file
        // path.
        assertEquals("content://com.xy.h5game.fileprovider/apkDownloads/game.apk", install.getDataString());
        // No receiver is left registered for the completion broadcast once the install has been
        // handed off.
        assertTrue(shadowOf(device.app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    /** The stand-in serves 2048 zero bytes for a package; a given hash must match them. */
    @Test
    public void packageIsInstalledOnlyWhenItsMd5Matches() {
        // Startup gets 2.5 s so the splash and its checks are over before top() supplies the
        // downloader's activity.
        device.launch().settle(2500);
        // A baseline, because the launch itself may already have handed intents to the system.
        int before = device.systemIntents.size();
        new UpdateDownloader(device.top(), "http://www.update-service.example/apk/game.apk", "t", "",
                "00000000000000000000000000000000").startDownload();
        device.settle(500);
        assertEquals(before, device.systemIntents.size());

        new UpdateDownloader(device.top(), "http://www.update-service.example/apk/game.apk", "t", "",
                "C99A74C555371A433D121F551D6C6398").startDownload();
        // The settle lets Device fetch the file and broadcast its completion, which is what the
        // downloader waits for.
        device.settle(500);
        // Exactly one new intent, the install, appears when the hash matches the served bytes.
        assertEquals(before + 1, device.systemIntents.size());
    }

    @Test
    public void manualCheckWithoutNewerVersionSaysLatest() {
        device.launch().settle(2500);
        // Consumes the toasts shown so far, so the assertion below sees only the toasts from this
        // check.
        device.newToasts();
        new UpdateChecker(device.top(), true, device.top().getLayoutInflater().inflate(
                ResourceUtils.getResId(device.app, "layout", "show_update_app"), null), "").checkUpdate();
        device.settle(500);

        // No version property is set here, so the server reports nothing newer and only this one
        // toast appears.
        assertEquals(Arrays.asList("已是最新版本"), device.newToasts());
    }
}
