/*
 * Shows a two-button dialog that offers to open this app's notification settings, and calls the
 * caller's Callback when the dialog goes away by any route. The positive button opens the system
 * notification settings screen for this package, and the negative button only closes the dialog.
 */
package com.xy.sdk.common.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * Asks to turn on notifications for push messages, and opens the app's notification settings when
 * the user agrees.
 */
public class NotificationPermissionDialog {

    /**
     * Fired from the dialog's dismiss listener, so it runs after either button or a back press,
     * not only after settings were opened.
     */
    public interface Callback {
        void onComplete();
    }

    public static void showNotificationSettingsDialog(final Activity activity, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("开启通知，及时收到游戏消息")
                .setNegativeButton(ResourceUtils.getResId(activity, "string", "xyyou_update_cancel"), null)
                .setPositiveButton(ResourceUtils.getResId(activity, "string", "xyyou_update_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog after their click, so onComplete
                        // runs right away and does not wait for the user to come back from
                        // settings.
                        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // callback must not be null, or this throws when the dialog closes.
                        callback.onComplete();
                    }
                })
                .show();
    }
}
