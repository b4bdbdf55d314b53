/*
 * Checks that the APK downloader stops polling the download manager once a download fails.
 */
package com.xy.common.xysdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import host.WithServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

public class ApkDownloaderTest extends WithServer {
    /**
     * Incremented on each progress callback to show whether polling is still running.
     */
    private int progressCalls;

    @Test
    public void failedDownloadStopsThePolling() {
        device.launch().settle(2500);
        // The URL names a file the server does not have, so the download fails.
        ApkDownloader downloader = new ApkDownloader(device.top(), "http://www.update-service.example/apk/missing.bin", "t", "", "");
        downloader.listener = new UpdateChecker.ProgressListener() {
            @Override
            public void onProgress(int value) {
                progressCalls++;
            }

            @Override
            public void onFinished() {
            }
        };
        downloader.startDownload();
        // A download just enqueued is pending on a device; Robolectric leaves its status at 0.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloader.downloadManager)
                .getRequest(PrefsHelper.getLong(device.app, "apkDownloadId")));
        request.setStatus(DownloadManager.STATUS_PENDING);
        device.advance(3000);
        // The count taken after 3 s must be above zero, proving polling ran; it is unchanged 10 s
        // later, proving polling stopped.
        int calls = progressCalls;

        device.advance(10000);
        assertTrue(calls > 0);
        assertEquals(calls, progressCalls);
    }
}
