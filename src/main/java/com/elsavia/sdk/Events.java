/*
 * Static entry points for building events: each method returns a new builder for one event kind.
 * The caller sets its fields, calls build() and hands the result to Tracker.track. No state is
 * shared between the builders returned.
 */
package com.elsavia.sdk;

import com.elsavia.sdk.event.CustomEvent;
import com.elsavia.sdk.event.OpenEvent;
import com.elsavia.sdk.event.PayEvent;
import com.elsavia.sdk.event.RegisterEvent;
import com.elsavia.sdk.event.UseEvent;

/**
 * 事件参数静态工厂类
 */

public class Events {


    /**
     * 用户注册行为事件
     */
    public static RegisterEvent.Builder registerEvent() {
        return RegisterEvent.builder();
    }

    /**
     * 支付行为事件
     */
    public static PayEvent.Builder payEvent() {
        return PayEvent.builder();
    }

    /**
     * 自定义事件
     */
    public static CustomEvent.Builder customEvent() {
        return CustomEvent.builder();
    }

    /**
     * 打开App行为事件
     */
    public static OpenEvent.Builder openEvent() {
        return OpenEvent.builder();
    }

    /**
     * 使用App行为事件
     */
    public static UseEvent.Builder useEvent() {
        return UseEvent.builder();
    }
}
