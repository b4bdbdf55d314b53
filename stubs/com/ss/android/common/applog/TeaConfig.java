/*
 * Stand-in for the TouTiao (ByteDance) app-log SDK, an ad service: the settings TeaAgent.init is
 * given.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    public final String appName;
    public final int aid;
    public final String channel;

    TeaConfig(String appName, int aid, String channel) {
        this.appName = appName;
        this.aid = aid;
        this.channel = channel;
    }
}
