/*
 * Stand-in for the TouTiao app-log SDK's events, an ad service: recorded in TeaAgent.RECORDED.
 */
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        TeaAgent.RECORDED.add("register " + method + " " + success);
    }

    public static void setPurchase(String type, String name, String id, int count, String channel,
                                   String currency, boolean success, int amount) {
        TeaAgent.RECORDED.add("purchase " + type + " " + name + " " + id + " " + count + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
