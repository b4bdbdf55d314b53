/*
 * Stand-in for the Baidu user-action SDK, an ad service: it sends nothing and records what it is
 * told in RECORDED, one line a call.
 */
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAction {
    public static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    public static void init(Context context, long appId, String appKey) {
        RECORDED.add("init " + appId);
    }

    public static void logAction(String action) {
        RECORDED.add(action);
    }

    public static void logAction(String action, JSONObject params) {
        RECORDED.add(action + " " + params);
    }
}
