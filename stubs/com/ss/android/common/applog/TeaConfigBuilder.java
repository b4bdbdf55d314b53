/*
 * Stand-in for the TouTiao app-log SDK, an ad service: builds a TeaConfig.
 */
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Keeps name, aid and channel for createTeaConfig; create drops its Context.
 */
public class TeaConfigBuilder {
    private String appName;
    private int aid;
    private String channel;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(appName, aid, channel);
    }
}
