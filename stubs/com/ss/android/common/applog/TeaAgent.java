/*
 * Stand-in for the TouTiao app-log SDK, an ad service: it sends nothing and records what it is
 * told in RECORDED, one line a call.
 */
package com.ss.android.common.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeaAgent {
    public static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    public static void init(TeaConfig config) {
        RECORDED.add("init " + config.appName + " " + config.aid + " " + config.channel);
    }

    public static void onResume(Context context) {
        RECORDED.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        RECORDED.add("pause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        RECORDED.add("user " + id);
    }
}
