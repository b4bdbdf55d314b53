/*
 * Activity base that listens for the "activity_control" action while it is alive. One such
 * broadcast with close_all set can then finish every open subclass instance.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class BaseControlActivity extends Activity {
    private ActivityControlReceiver controlReceiver;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlReceiver = new ActivityControlReceiver(this);
        IntentFilter intentFilter = new IntentFilter("activity_control");
        registerReceiver(controlReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not stay registered after
        // the activity is destroyed.
        unregisterReceiver(controlReceiver);
    }
}
