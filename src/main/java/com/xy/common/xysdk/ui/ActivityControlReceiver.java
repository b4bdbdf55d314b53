/*
 * Broadcast receiver bound to one activity; it finishes that activity when an intent carries the
 * int extra "close_all" equal to 1.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class ActivityControlReceiver extends BroadcastReceiver {
    private Activity activity;

    public ActivityControlReceiver(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to 0, so the activity stays open.
        boolean isClose = intent.getIntExtra("close_all", 0) == 1;
        if (isClose){
            activity.finish();
        }
    }
}
