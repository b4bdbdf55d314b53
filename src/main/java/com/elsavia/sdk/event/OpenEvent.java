/*
 * "open" behaviour event with type code 1 and category "beh". It uses the base validity rule, so
 * it needs at least one parameter.
 */
package com.elsavia.sdk.event;

import android.text.TextUtils;

public class OpenEvent extends BaseEvent {

    private OpenEvent(Builder builder) {
        super(builder.params);
    }

    /**
     * 创建Builder对象
     */
    public static OpenEvent.Builder builder() {
        return new Builder();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getCategory() {
        return "beh";
    }

    @Override
    public String getAction() {
        return "open";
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
         * set the open type
         */
        public final Builder setType(String type) {
            // Returns the builder unchanged for an empty type; the cast is needed because put
            // returns the raw base builder type.
            if (TextUtils.isEmpty(type)){
                return this;
            }
            return (Builder) put("type", type);
        }

        /**
         * Without setType or a put call, the built event has no parameters and isValid returns
         * false.
         */
        public final OpenEvent build() {
            return new OpenEvent(this);
        }
    }
}
