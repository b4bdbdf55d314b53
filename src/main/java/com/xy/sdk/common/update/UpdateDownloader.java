/*
 * Downloads an APK with the system DownloadManager and opens the package installer when it
 * completes. The constructor registers a receiver for download-complete broadcasts; startDownload
 * removes any earlier download whose id is stored in ApkPrefs, clears the apkDownloads public
 * directory, enqueues the new request and stores its id. When a broadcast carries that id and the
 * status is successful, the receiver clears the id, unregisters itself, checks the file's MD5 and
 * opens the installer, with a FileProvider URI from API 24 and a file URI below it. The file name
 * travels through SpUtils under apkDownloadName.
 */
package com.xy.sdk.common.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.xy.common.xysdk.util.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 下载apk
 */
public class UpdateDownloader {

    private Context context;

    private String downloadUrl;
    private String title;
    private String description;
    private DownloadManager downloadManager;
    private String fileMd5;
    public String apkFileName = "update.apk";

    private DownloadCompleteReceiver completeReceiver;

    public UpdateDownloader(Context context, String downloadUrl, String title, String description, String fileMd5) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.description = description;
        this.fileMd5 = fileMd5;
        // Replaces the field's initial value, so downloads are saved as game.apk; the name is also
        // stored so the receiver can find the file later.
        apkFileName = "game.apk";
        SpUtils.putValue(context, "apkDownloadName", apkFileName);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        // Registered before any download starts, so the receiver already listens when
        // startDownload enqueues; only the receiver itself unregisters it.
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns the COLUMN_STATUS of the download with this id, or -1 when no row exists; finally
     * closes the cursor on every path.
     */
    private int queryStatus(DownloadManager dm, long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * 安装 apk
     *
     * @param context    context
     * @param targetPath target path
     */
    private boolean installApk(Context context, String targetPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(targetPath);
        if (file.length() <= 0 || !file.exists() || !file.isFile()) {
            return false;
        }
        intent.setDataAndType(Uri.parse("file://" + targetPath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private boolean installApkFromProvider(Context context, String targetPath) {
        // targetPath is a bare file name, resolved inside the apkDownloads public directory.
        File file = new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), targetPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the installer read access to the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile needs a provider registered under packageName.fileprovider whose paths
        // cover this file, and throws otherwise.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }

    public void startDownload() {

        long enqueue;
        //移除上一次的下载任务
        long lastDownloadId = ApkPrefs.getLong(context, "apkDownloadId");
        DownloadManager.Request request;
        if (lastDownloadId != -1L) {
            downloadManager.remove(lastDownloadId);
            ApkPrefs.remove(context, "apkDownloadId");
        }
        //创建下载请求
        request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置下载中通知栏提示的标题
        request.setTitle(title);
        //设置下载中通知栏提示的介绍
        request.setDescription(description);
        //设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //下载进行中和下载完成时都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);

        File directory = Environment.getExternalStoragePublicDirectory("apkDownloads");
        // An existing directory is deleted with everything in it, the directory itself included,
        // so an old APK is not left beside the new one; a missing one is created.
        if (directory.exists() && directory.isDirectory()) {
            deleteRecursively(directory);
        } else {
            directory.mkdirs();
        }
        request.setDestinationInExternalPublicDir("apkDownloads", apkFileName);
        //设置mineType
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension; a URL without a recognised extension gives
        // null.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeType);
        //将请求加入到队列
        //将当前的ID进行本地存储
        enqueue = downloadManager.enqueue(request);
        // The stored id is how the receiver picks out this download among all completion
        // broadcasts.
        ApkPrefs.putLong(context, "apkDownloadId", enqueue);
    }

    /**
     * True when no hash was given, or the file's MD5 equals it (case ignored).
     */
    private boolean matchesMd5(File file) {
        if (TextUtils.isEmpty(fileMd5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, count);
            }
            // %032x pads the unsigned digest to 32 hex digits, restoring leading zeros BigInteger
            // drops, e.g. a digest starting with byte 0x0f prints as 0f...; read or hashing errors
            // count as no match.
            return fileMd5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes files and recurses into subdirectories before deleting the directory, since only an
     * empty directory can be deleted; results of delete are not checked.
     */
    public void deleteRecursively(File directory) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return;
        } else {
            if (directory.listFiles() != null) {
                for (File file : directory.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                }
            }
            directory.delete();

        }
    }

    //广播接受者
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields 0.
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long downLoadId = ApkPrefs.getLong(UpdateDownloader.this.context, "apkDownloadId");
            // No stored id means nothing is pending, so the receiver unregisters itself.
            if (downLoadId == -1) {
                UpdateDownloader.this.context.unregisterReceiver(completeReceiver);
            }
            if (completeDownLoadId == downLoadId) {
                // Completion broadcasts fire for failed downloads too, so the status is checked
                // before installing.
                if (queryStatus(downloadManager, downLoadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    ApkPrefs.remove(UpdateDownloader.this.context, "apkDownloadId");
                    UpdateDownloader.this.context.unregisterReceiver(completeReceiver);
                    String name = (String) SpUtils.getValue(context, "apkDownloadName", "");
                    // A missing name or an MD5 mismatch returns before installing; the receiver is
                    // already unregistered and the name stays in SpUtils.
                    if (TextUtils.isEmpty(name) || !matchesMd5(new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), name))) {
                        return;
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        installApkFromProvider(UpdateDownloader.this.context,name);
                    }else{
                        // Below API 24 the path is built from the external storage root plus
                        // apkDownloads and the file name.
                        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
                        sb.append(File.separator).append("apkDownloads");
                        sb.append(File.separator).append(name);
                        installApk(UpdateDownloader.this.context, sb.toString());
                    }
                    // Clearing the name marks the download as handled.
                    SpUtils.putValue(context, "apkDownloadName", "");
                }
            }
        }
    }

}
