/*
 * Immutable SDK settings copied from a Builder that is seeded with the Application. Callers chain
 * the setters, call build(), then validate() before handing the config to Tracker.init. Fields
 * never change after construction.
 */
package com.elsavia.sdk;

import android.app.Application;
import android.text.TextUtils;

/**
 * SDK配置，通过Builder设置application、app id、app name、app channel后生成
 */

public class SdkConfig {
    private final Application application;
    private final String appId;
    private final String appName;
    private final String appChannel;
    private final String extra;

    /**
     * Copies each builder field once, so later setter calls on the same builder do not affect a
     * config that is already built.
     */
    private SdkConfig(Builder builder) {
        application = builder.application;
        appId = builder.appId;
        appName = builder.appName;
        appChannel = builder.appChannel;
        extra = builder.extra;
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /**
     * 校验SdkConfig
     */
    public boolean validate() {
        // Checks run in a fixed order and the first one that fails throws
        // IllegalArgumentException; an empty string counts the same as null for the three text
        // fields. The method therefore never returns false, and reaching the end means all four
        // checks passed.
        if (application == null) {
            throw new IllegalArgumentException("SDK config check fail: application param is null");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("SDK config check fail: app id is empty");
        }

        if (TextUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("SDK config check fail: app name is empty");
        }

        if (TextUtils.isEmpty(appChannel)) {
            throw new IllegalArgumentException("SDK config check fail: app channel is empty");
        }

        return true;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getExtra() {
        return extra;
    }

    public static final class Builder {

        private Application application = null;
        private String appId;
        private String appName;
        private String appChannel;
        private String extra;

        /**
         * The only constructor takes the Application, so it can be set only through
         * SdkConfig.builder(application).
         */
        private Builder(Application application) {
            this.application = application;
        }

        /**
         * Each setter stores its value unchecked, including null or empty; problems surface only
         * when validate() is called.
         */
        public final Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public final Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public final Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        /**
         * build() does no checking, so it can return a config that validate() will reject.
         */
        public final SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
