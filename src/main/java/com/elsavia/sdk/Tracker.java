package com.elsavia.sdk;

import com.elsavia.service.AnalyticsSdk;
import com.elsavia.sdk.event.Event;

/**
 * SDK打点统计能力主入口
 */

public class Tracker {

    /**
     * 初始化Analytics SDK
     */
    public static void init(final SdkConfig config) {
        // The config is handed over as-is; validation is up to init or the caller.
        AnalyticsSdk.getInstance().init(config);
    }

    public static void track(Event event) {
        // The timestamp is taken here at the moment of tracking, not when the event was built.
        AnalyticsSdk.getInstance().sendEvent(System.currentTimeMillis(),event);
    }

    /**
     * 客户端应用程序退出时调用
     */
    public static void flush() {
        AnalyticsSdk.getInstance().onExit();
    }
}
