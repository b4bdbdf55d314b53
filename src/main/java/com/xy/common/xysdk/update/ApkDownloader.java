/*
 * Downloads an APK through the system DownloadManager and opens the package installer once it
 * completes. The constructor takes the file name from the URL and registers a receiver for
 * completion and notification-click broadcasts. startDownload removes any earlier download whose
 * id PrefsHelper keeps under "apkDownloadId", clears the apkDownloads public directory, enqueues
 * the new request, stores its id and starts a Handler that polls progress every two seconds. That
 * saved id ties the pieces together: the receiver acts only on a broadcast whose id matches it,
 * then clears it and installs the file.
 */
package com.xy.common.xysdk.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

@SuppressLint("NewApi")
public class ApkDownloader {

    private Context context;

    /**
     * The constructor always replaces this default with the last URL segment; the install paths
     * here and in UpdateChecker read it to locate the downloaded file.
     */
    public String apkName = "update.apk";

    private String url;
    private String title;
    private String description;
    private String tag;

    /**
     * UpdateChecker's exit button reaches this field directly to remove the saved download.
     */
    protected DownloadManager downloadManager;

    /**
     * Must be set before startDownload, because ProgressHandler copies it at that point; the
     * receiver instead reads this field when the broadcast arrives.
     */
    protected UpdateChecker.ProgressListener listener;
    private Handler progressHandler;

    private ApkDownloader.DownloadReceiver receiver;

    public ApkDownloader(Context context, String url, String title, String description, String tag) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.tag = tag;
        // Everything after the last slash, e.g. ".../files/game-2.apk" gives "game-2.apk"; with no
        // slash lastIndexOf is -1 and the whole URL becomes the name.
        apkName = url.substring(url.lastIndexOf("/") + 1);
        //获取DownloadManager
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        receiver = new ApkDownloader.DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver stays registered on this context until a matching download succeeds;
        // DownloadReceiver is the only place that unregisters it.
        context.registerReceiver(receiver, intentFilter);

    }

    /**
     * Returns the row's STATUS_* value, or -1 when the query gives no cursor or no row, as after
     * the download was removed; the cursor is closed in finally on every path.
     */
    public static int getDownloadStatus(DownloadManager downloadManager, long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                return -1;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /*
     * 参数说明
     *
     * @param context 上下文
     *
     * @param path 文件路径 绝对路径
     *
     */
    public static boolean installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        // A missing path has length 0, so nothing is started and false is returned; only a
        // non-empty regular file is handed to the installer.
        if (file.length() > 0 && file.exists() && file.isFile()) {
            Uri uri = Uri.parse("file://" + path);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /*
     * 参数说明
     *
     * @param context 上下文
     *
     * @param apkName apkDownloads 目录下的文件名，通过 FileProvider 安装
     *
     */
    public static boolean installFromDownloads(Context context, String apkName) {
        // Resolves the same apkDownloads public directory that startDownload writes into.
        File apk = new File(Environment.getExternalStoragePublicDirectory(
                "apkDownloads"), apkName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI, which it could not open with its own
        // permissions.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared as package name plus ".fileprovider"
        // whose paths cover this directory, otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        intent.setDataAndType(uriForFile,
                "application/vnd.android.package-archive");
        context.startActivity(intent);

        // Always returns true; failures show up as exceptions from getUriForFile or startActivity.
        return true;
    }

    public void startDownload() {
        // -1 is PrefsHelper's value for "no id stored", so a remembered earlier download is
        // removed first and at most one download is tracked.
        long savedDownloadId = PrefsHelper.getLong(context, "apkDownloadId");
        if (savedDownloadId != -1) {
            downloadManager.remove(savedDownloadId);
            PrefsHelper.remove(this.context, "apkDownloadId");
        }

        //创建请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // Clearing the directory lets the new file take apkName without clashing with an earlier
        // copy; deleteRecursively removes apkDir itself too, and the destination setting below
        // recreates it.
        File apkDir = Environment.getExternalStoragePublicDirectory("apkDownloads");
        if (apkDir.exists() && apkDir.isDirectory()) {
            deleteRecursively(apkDir);
        } else {
            apkDir.mkdirs();
        }
        request.setDestinationInExternalPublicDir("apkDownloads", apkName);


        // For a URL ending in ".apk" this yields application/vnd.android.package-archive; an
        // unknown extension gives null.
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);

//将请求加入请求队列，会自动开始下载
        long downloadId = downloadManager.enqueue(request);
        // The receiver and UpdateChecker's exit button both match against this stored id.
        PrefsHelper.putLong(context, "apkDownloadId", downloadId);

        // Message 0 runs the first poll at once; later polls reschedule themselves.
        progressHandler = new ProgressHandler(downloadId, downloadManager, listener);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Depth-first: files are deleted, subdirectories recursed into and the directory removed last,
     * since File.delete cannot remove a non-empty directory; a child that fails to delete leaves
     * its parents in place.
     */
    public void deleteRecursively(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
        }
        dir.delete();
    }

    /**
     * Static so it keeps no reference to the downloader; the no-arg Handler constructor binds it
     * to the Looper of the thread calling startDownload.
     */
    private static class ProgressHandler extends Handler {
        UpdateChecker.ProgressListener listener;
        DownloadManager manager;
        long downloadId;

        public ProgressHandler(long downloadId, DownloadManager manager, UpdateChecker.ProgressListener listener) {
            this.downloadId = downloadId;
            this.manager = manager;
            this.listener = listener;
        }

        /**
         * @param downloadId
         * @return Array with three elements: int[0] - downloaded so far int[1] -
         * total size of the file int[2] - the download status (One of {@link
         * DownloadManager#STATUS_RUNNING}, {@link DownloadManager#STATUS_PAUSED},
         * {@link DownloadManager#STATUS_PENDING}, {@link
         * DownloadManager#STATUS_FAILED}, {@link DownloadManager#STATUS_SUCCESSFUL}
         * )
         */
        private int[] queryProgress(long downloadId) {
            // When the row is gone the defaults stay, and status 0 makes handleMessage stop
            // polling.
            int[] bytesAndStatus = new int[]{-1, -1, 0};
            DownloadManager.Query query = new DownloadManager.Query()
                    .setFilterById(downloadId);
            Cursor c = null;
            try {
                c = manager.query(query);
                if (c != null && c.moveToFirst()) {
                    bytesAndStatus[0] = c.getInt(c
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    bytesAndStatus[1] = c.getInt(c
                            .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return bytesAndStatus;
        }

        // 每 2 秒轮询一次进度，直到下载成功、失败或被移除（状态 0）
        @Override
        public void handleMessage(Message msg) {
            int[] bytesAndStatus = queryProgress(downloadId);
            // The 1f forces float division, e.g. 3,000,000 of 12,000,000 bytes gives 0.25 * 100 =
            // 25.
            int currentValue = (int) (bytesAndStatus[0] * 1f / bytesAndStatus[1] * 100);
            if (listener != null) {
                // Polling continues only while the status is pending, running or paused; success
                // reports onFinished and stops, failure or status 0 stops silently, and a null
                // listener ends polling after the first query.
                if (DownloadManager.STATUS_SUCCESSFUL == bytesAndStatus[2]) {
                    listener.onFinished();
                } else if (bytesAndStatus[2] != 0 && bytesAndStatus[2] != DownloadManager.STATUS_FAILED) {
                    listener.onProgress(currentValue);
                    sendEmptyMessageDelayed(0, 2000);
                }
            }
        }
    }

    /**
     * Inner rather than static because it reads the outer context, apkName, receiver and listener.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            long downloadId = 0;
            if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, intent.getAction())) {
                downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            } else if (TextUtils.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED, intent.getAction())) {
                // A click broadcast carries an array of ids; only the first is compared.
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                downloadId = ids[0];
            }
            long savedDownloadId = PrefsHelper.getLong(ApkDownloader.this.context, "apkDownloadId");
            // Broadcasts for other downloads, or ones arriving after the id was cleared (lookup
            // gives -1), fail this match and are ignored.
            if (downloadId == savedDownloadId) {
                // A notification click while the download is still running fails this check and
                // does nothing.
                if (ApkDownloader.getDownloadStatus(downloadManager, savedDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    PrefsHelper.remove(ApkDownloader.this.context, "apkDownloadId");
                    ApkDownloader.this.context.unregisterReceiver(ApkDownloader.this.receiver);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ApkDownloader.installFromDownloads(ApkDownloader.this.context, ApkDownloader.this.apkName);
                    } else {
                        // Rebuilds the path as external storage root plus apkDownloads, the
                        // directory the download was written to.
                        String apkPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + File.separator + "apkDownloads" + File.separator + ApkDownloader.this.apkName;
                        ApkDownloader.installApk(ApkDownloader.this.context, apkPath);
                    }

                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }


        }
    }

}
