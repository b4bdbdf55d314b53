/*
 * Asks a remote service whether a newer app version exists and, if so, guides the user through
 * downloading and installing it. checkUpdate does the HTTP request on a background thread and
 * posts the parsed result to resultHandler, which compares version codes and shows either the
 * update dialog or, if asked, a toast. Accepting the dialog creates one ApkDownloader, replaces
 * the dialog with a progress dialog whose install button stays disabled until the download
 * listener reports completion, and starts the download. Both exit buttons broadcast an
 * "activity_control" intent with close_all set to 1.
 */
package com.xy.common.xysdk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.AppVersionUtils;
import com.xy.common.xysdk.util.HttpUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private Context context;


    /**
     * onProgress takes a 0–100 percentage; onFinished can arrive from both the progress poller and
     * the completion receiver.
     */
    protected static interface ProgressListener {
        public void onProgress(int value);

        public void onFinished();
    }

    private boolean showResultToast = false;
    /**
     * The no-arg Handler constructor binds this to the Looper of the thread that builds
     * UpdateChecker, which must be the UI thread since dialogs and toasts are shown from it.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; the what == 2 sent for an empty response has no effect.
            if (msg.what == 1) {
                Bundle d = msg.getData();
                int verCode = d.getInt("versionCode");
                String downUrl = d.getString("downloadUrl");
                String verMd5 = d.getString("fileMd5");

                // E.g. installed code 5 and remote 6 shows the dialog; an equal or lower remote
                // code shows the toast only when showResultToast is set.
                if (AppVersionUtils.getVersionCode(context) < verCode) {
                    showUpdateDialog(downUrl, verMd5);
                } else if (showResultToast) {
                    Resources resources = context.getResources();
                    Toast.makeText(context, resources.getString(ResourceUtils.getResId(context, "string", "xyyou_apk_is_lastest_tip")), Toast.LENGTH_LONG).show();
                }

            }
        }
    };
    private ApkDownloader downloader;

    public UpdateChecker(Context context, boolean showResultToast) {
        this.context = context;
        this.showResultToast = showResultToast;
    }

    /**
     * Network I/O runs on a new thread; results come back only through resultHandler.
     */
    public void checkUpdate(final String gid) {
        new Thread() {
            @Override
            public void run() {

                int vercode = AppVersionUtils.getVersionCode(context);
                String aid = "";
                String appid = "";
                try {
                    aid = AppInfoUtils.getAid(context);
                    appid = AppInfoUtils.getAppKey(context);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String url = "http://www.update-service.example/mgsdk/version/getApkUrl" +
                        "?aid=" +
                        aid +
                        "&appid=" +
                        appid +
                        "&gameid=" +
                        gid +
                        "&version=" +
                        vercode;
                String ret = HttpUtils.fetchUrlContent(url);
                if (!StringUtils.isEmpty(ret)) {
                    try {
                        JSONObject json = new JSONObject(ret);
                        JSONObject dataJson = json.getJSONObject("result");
                        String remotVercode = dataJson.getString("versionCode");
                        // An empty versionCode becomes 0, e.g. "" gives 0 and "12" gives 12.
                        int remoteVercodeInt = TextUtils.isEmpty(remotVercode) ? 0 : Integer.valueOf(remotVercode);
                        String downloadUrl = dataJson.getString("download");
                        String versionName = dataJson.getString("versionName");
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle d = new Bundle();
                        d.putInt("versionCode", remoteVercodeInt);
                        d.putString("versionName", versionName);
                        d.putString("downloadUrl", downloadUrl);
                        msg.setData(d);
                        // The Bundle keys must match those resultHandler reads.
                        resultHandler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    resultHandler.sendEmptyMessage(2);
                }
            }
        }.start();

    }

    /**
     * Static, so the latest dialogs are shared across instances and reachable from the button
     * callbacks.
     */
    static AlertDialog updateDialog;
    static AlertDialog downloadDialog;

    /**
     * Reached only from resultHandler, so it runs on that handler's UI thread.
     */
    private void showUpdateDialog(final String downUrl, final String tag) {
        updateDialog = new AlertDialog
                .Builder(context)
                .setInverseBackgroundForced(true)
                .setCancelable(false)
                .setTitle(context.getString(ResourceUtils.getResId(context, "string", "xyyou_download_title")))
                .setMessage(context.getString(ResourceUtils.getResId(context, "string", "xyyou_download_dialog_content")))
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }

                        // Closing the app is left to whichever receiver handles
                        // "activity_control"; this class only sends the broadcast.
                        Intent intent = new Intent("activity_control");
                        intent.putExtra("close_all", 1);
                        context.sendBroadcast(intent);

                    }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reusing the downloader avoids registering a second DownloadReceiver if
                        // the dialog is accepted again.
                        if (downloader == null) {
                            downloader = new ApkDownloader(context, downUrl, context.getResources().getString(ResourceUtils.getResId(context, "string", "xyyou_download_title")), "", tag);
                        }
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                        // Resources are looked up by name at run time, so this layout and the
                        // progress bar id must exist under these names in the host app.
                        View downloadProgressView = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou_dialog_progress"), null);
                        final ProgressBar bar = (ProgressBar) downloadProgressView.findViewById(ResourceUtils.getResId(context, "id", "xyyou_loadingProgress"));
                        downloadDialog = new AlertDialog
                                .Builder(context)
                                .setCancelable(false)
                                .setTitle("正在更新")
                                .setView(downloadProgressView)
                                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (downloader != null) {
                                            // Removing the saved download also deletes its partial
                                            // file, and the poller stops at its next query when it
                                            // finds no row.
                                            long savedDownloadId = PrefsHelper.getLong(context, "apkDownloadId");
                                            if (savedDownloadId != -1) {
                                                downloader.downloadManager.remove(savedDownloadId);
                                                PrefsHelper.remove(context, "apkDownloadId");
                                            }
                                        }
                                        if (downloadDialog != null) {
                                            downloadDialog.dismiss();
                                        }
                                        Intent intent = new Intent("activity_control");
                                        intent.putExtra("close_all", 1);
                                        context.sendBroadcast(intent);
                                    }
                                })
                                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 实际点击处理在下方通过 View.OnClickListener 设置，避免对话框被关闭
                                    }
                                })
                                .create();
                        downloadDialog.show();
                        // getButton returns null until show() has built the dialog, so this must
                        // come after show().
                        Button b = downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ApkDownloader.installFromDownloads(context, downloader.apkName);
                                } else {
                                    String apkPath = Environment.getExternalStorageDirectory()
                                            .getAbsolutePath() + File.separator + "apkDownloads" + File.separator + downloader.apkName;
                                    ApkDownloader.installApk(context, apkPath);
                                }
                            }
                        });
                        // Stays disabled until onFinished enables it, so install cannot be pressed
                        // before the file exists.
                        b.setEnabled(false);
                        // Set before startDownload, because ProgressHandler copies the listener
                        // when it is created.
                        downloader.listener = new ProgressListener() {
                            @Override
                            public void onProgress(int value) {

                                if (bar != null) {
                                    bar.setProgress(value);
                                }
                            }

                            @Override
                            public void onFinished() {
                                if (bar != null) {
                                    bar.setProgress(100);
                                }
                                // Both callers run on the UI thread (the poller's Looper and the
                                // receiver's onReceive), so changing the button here is allowed.
                                Button b = downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                b.setEnabled(true);
                            }
                        };
                        downloader.startDownload();
                    }
                }).create();
        // Only the update dialog is shown now; the progress dialog appears after the user taps the
        // update button.
        updateDialog.show();
    }
}
