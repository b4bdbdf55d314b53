/*
 * Checks a server for a newer build and offers to download it. checkUpdate sends a GET with the
 * app identifiers; on a usable response it packs version, URL and description into a Message for
 * the handler, which runs on the thread whose Looper was current when the object was built. The
 * handler shows a non-cancelable dialog only when the server version is above XYConfig.appVersion,
 * and otherwise shows an up-to-date toast for manual checks. Choosing update downloads through
 * UpdateDownloader, after a runtime storage permission request when XYConfig.isPermission is set;
 * choosing cancel ends the app.
 */
package com.xy.sdk.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xy.sdk.common.R;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.sdk.network.bean.ApkVersion;
import com.xy.sdk.network.bean.XYCommonResp;
import com.xy.common.xysdk.util.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

/*
 * 后台更新检查
 */
public class UpdateChecker {
    private UpdateDownloader downloader;
    /**
     * Static, so it holds the most recently shown dialog across instances.
     */
    static AlertDialog dialog;
    private String channelId = "";
    private boolean isManualCheck = false;
    private Context context;
    private View contentView;
    /**
     * Handler(Callback) binds to the current thread's Looper, so the constructing thread must have
     * one, such as the main thread, and the dialog is built there. Messages other than
     * UPDATE_SUCCESS, UPDATE_ERROR included, get no action.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == UPDATE_SUCCESS) {
                Bundle data = msg.getData();
                String versionCode = data.getString("versionCode");
                int versionCodeInt = 0;
                try {
                    // A missing or non-numeric version leaves 0, which is treated as not newer.
                    versionCodeInt = Integer.valueOf(versionCode);
                } catch (Exception e) {
                }
                String downloadUrl = data.getString("downloadUrl");
                String fileMd5 = data.getString("fileMd5");
                String desc = data.getString("desc");

                // Compares integers, e.g. server 105 against appVersion 100 shows the dialog,
                // while 100 against 100 does not.
                if (XYConfig.appVersion < versionCodeInt) {
                    showUpdateDialog(downloadUrl, fileMd5, desc);
                } else {
                    // Automatic checks stay silent when nothing is newer; only manual ones tell
                    // the user.
                    if (isManualCheck) {
                        ToastUtils.showToast(context, context.getString(ResourceUtils.getResId(context, "string", "apk_is_lastest_tip")));
                    }
                }

            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private static final int UPDATE_SUCCESS = 1;
    private static final int UPDATE_ERROR = 2;

    /**
     * contentView must contain views with the ids tv_content, tv_cancel and tv_update, looked up
     * by name when the dialog is shown; context must be an Activity for the cancel button's cast.
     */
    public UpdateChecker(Context context, boolean isManualCheck, View view, String channelId) {
        this.context = context;
        this.isManualCheck = isManualCheck;
        this.contentView = view;
        this.channelId = channelId;
    }

    private void showUpdateDialog(final String downloadUrl, final String fileMd5, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        if (!TextUtils.isEmpty(desc)) {
            try {
                // Turns the two-character sequence backslash-n sent by the server into real line
                // breaks.
                desc = desc.replace("\\n", "\n");
                TextView tv = (TextView) contentView.findViewById(ResourceUtils.getResId(context, "id", "tv_content"));
                tv.setText(desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.setView(contentView);
        builder.create();
        dialog = builder.show();
        // Neither back nor an outside touch closes it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        TextView cancelText = (TextView) contentView.findViewById(ResourceUtils.getResId(context, "id", "tv_cancel"));
        TextView okText = (TextView) contentView.findViewById(ResourceUtils.getResId(context, "id", "tv_update"));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                // Exits the whole process after finishing the activity, so declining the update
                // closes the app.
                System.exit(0);
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XYConfig.isPermission) {
                    // Downloads only after the storage group is granted; a denial shows a toast
                    // and leaves the dialog open.
                    AndPermission.with(context)
                            .runtime()
                            .permission(Permission.Group.STORAGE)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(Object data) {
                                    ToastUtils.showToast(context, "正在下载，请稍等。。。");
                                    // The downloader registers its completion receiver in its
                                    // constructor; each tap creates a new one and keeps it in this
                                    // field.
                                    downloader = new UpdateDownloader(
                                            context,
                                            downloadUrl,
                                            context.getResources().getString(R.string.download_title),
                                            "",
                                            fileMd5);
                                    downloader.startDownload();
                                }

                            }).onDenied(new Action() {
                        @Override
                        public void onAction(Object data) {
                            ToastUtils.showToast(context, "请打开存储权限才可下载！");
                        }
                    }).start();
                } else {
                    ToastUtils.showToast(context, "正在下载，请稍等。。。");
                    downloader = new UpdateDownloader(
                            context,
                            downloadUrl,
                            context.getResources().getString(R.string.download_title),
                            "",
                            fileMd5);
                    downloader.startDownload();
                }


            }
        });
    }


    public void checkUpdate() {
        // Parameter names are sent as written, chanel_id included; xy_version is the integer app
        // version as text.
        Soul.loopGet("https://www.sdk.example/h5/dataapi/getAndroidVersion")
                .params("gameid", XYConfig.gameId)
                .params("appid", XYConfig.appId)
                .params("chanel_id", channelId)
                .params("aid", XYConfig.aid)
                .params("xy_version", "" + XYConfig.appVersion)
                .execute(new JsonCallback<XYCommonResp<ApkVersion>>(new TypeToken<XYCommonResp<ApkVersion>>() {
                }) {

                    @Override
                    public void onError(Response<XYCommonResp<ApkVersion>> response) {
                        super.onError(response);
                        // Forwards the failure to the handler, where UPDATE_ERROR has no action.
                        handler.sendEmptyMessage(UPDATE_ERROR);


                    }

                    @Override
                    public void onSuccess(Response<XYCommonResp<ApkVersion>> response) {
                        try {
                            ApkVersion apkVersion = response.body().result;
                            // down_url, version and status must all be non-empty and status must
                            // not be "0"; e.g. status "1" with version "105" posts UPDATE_SUCCESS,
                            // while status "0" posts UPDATE_ERROR.
                            if (!TextUtils.isEmpty(apkVersion.res.down_url)
                                    && !TextUtils.isEmpty(apkVersion.res.version)
                                    && !TextUtils.isEmpty(apkVersion.res.status)
                                    && !apkVersion.res.status.equals("0")
                                    ) {
                                Message msg = new Message();
                                msg.what = UPDATE_SUCCESS;
                                Bundle bundle = new Bundle();
                                bundle.putString("versionCode", apkVersion.res.version);
                                bundle.putString("downloadUrl", apkVersion.res.down_url);
                                bundle.putString("desc", apkVersion.res.desc);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(UPDATE_ERROR);
                            }
                        } catch (Exception e) {
                            // A null result or res makes the field access throw; the exception is
                            // only printed and no message is sent.
                            e.printStackTrace();

                        }
                    }

                });
    }
}
