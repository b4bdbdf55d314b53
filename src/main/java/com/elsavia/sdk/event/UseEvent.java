/*
 * "use" behaviour event, type code 2, category "beh". The Builder stores usage time and detail as
 * strings, and the event is valid only when both "time" and "detail" are present.
 */
package com.elsavia.sdk.event;

import android.text.TextUtils;

/**
 * App使用事件类(创建Builder对象并设置对应属性)
 */

public class UseEvent extends BaseEvent {

    private UseEvent(Builder builder) {
        super(builder.params);
    }

    /**
     * 创建Builder对象
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        // Both keys must exist; only their presence is checked, not their values.
        if (!getParams().containsKey("time")) {
            return false;
        }

        if (!getParams().containsKey("detail")) {
            return false;
        }

        // The base check passed above, so reaching here returns true.
        return super.isValid();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getCategory() {
        return "beh";
    }

    @Override
    public String getAction() {
        return "use";
    }

    public static final class Builder extends BaseEvent.Builder {
        private Builder() {
            super();
        }

        @Override
        protected final BaseEvent.Builder self() {
            return this;
        }

        /**
         * Set the time of App usage, ignored when negative
         */
        public final Builder setTime(long time) {
            // Negative durations are skipped, leaving "time" unset and the event invalid. Zero is
            // kept: setTime(0) stores "0", and setTime(1500) stores "1500".
            if (time <0){
                return this;
            }
            return (Builder) put("time", String.valueOf(time));
        }

        /**
         * Set the detail of App usage
         */
        public final Builder setDetail(String detail) {
            // An empty detail is skipped rather than stored, so "detail" stays missing.
            if (TextUtils.isEmpty(detail)){
                return this;
            }
            return (Builder) put("detail", detail);
        }

        public final UseEvent build() {
            return new UseEvent(this);
        }
    }
}
