/*
 * "register" behaviour event, type code 3, category "beh". Built through its Builder, it is valid
 * only when both a "success" and a "type" parameter were stored.
 */
package com.elsavia.sdk.event;

import android.text.TextUtils;

/**
 * 用户注册事件类(创建Builder对象并设置对应属性)
 */

public class RegisterEvent extends BaseEvent {

    private RegisterEvent(Builder builder) {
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
        // Both keys are required; the earlier base check already rejects an empty map.
        if (!getParams().containsKey("success")) {
            return false;
        }

        if (!getParams().containsKey("type")) {
            return false;
        }

        return true;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getCategory() {
        return "beh";
    }

    @Override
    public String getAction() {
        return "register";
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
         * 设置注册类型
         */
        public final Builder setType(String type) {
            // An empty registration type is skipped, leaving "type" unset so isValid returns
            // false.
            if (TextUtils.isEmpty(type)) {
                return this;
            }
            return (Builder) put("type", type);
        }

        /**
         * 设置注册状态
         */
        public final Builder setSuccess(boolean success) {
            // true becomes "1" and false becomes "0". Calling setSuccess(false) therefore still
            // satisfies the "success" requirement.
            return (Builder) put("success", success ? "1" : "0");
        }

        public final RegisterEvent build() {
            return new RegisterEvent(this);
        }
    }
}
