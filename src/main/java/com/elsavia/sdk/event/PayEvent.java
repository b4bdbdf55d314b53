/*
 * "pay" behaviour event, type code 4, category "beh". It is valid only when its parameters hold
 * both a "success" and a "money" key.
 */
package com.elsavia.sdk.event;

/**
 * 支付事件类(创建Builder对象并设置对应属性)
 */

public class PayEvent extends BaseEvent {
    private PayEvent(Builder builder) {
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
        // Only the presence of each key is checked, not its value, so "success" of "0" still
        // passes.
        if (!getParams().containsKey("success")) {
            return false;
        }

        if (!getParams().containsKey("money")) {
            return false;
        }

        return true;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String getCategory() {
        return "beh";
    }

    @Override
    public String getAction() {
        return "pay";
    }

    public static final class Builder extends BaseEvent.Builder {
        private Builder() {
            super();
        }

        @Override
        protected final BaseEvent.Builder self() {
            return this;
        }

        public final Builder setMoney(float money) {
            // Zero or negative amounts are skipped, so the "money" key is then missing and isValid
            // fails. Example: setMoney(9.9f) stores "9.9", while setMoney(0) stores nothing.
            if (money <=0){
                return this;
            }
            return (Builder) put("money", String.valueOf(money));
        }

        /**
         * 设置pay状态
         */
        public final Builder setSuccess(boolean success) {
            // Stored as "1" or "0"; because the value is never empty, put always keeps it.
            return (Builder) put("success", success?"1":"0");
        }

        public final PayEvent build() {
            return new PayEvent(this);
        }
    }
}
