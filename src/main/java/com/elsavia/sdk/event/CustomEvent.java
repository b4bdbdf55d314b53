/*
 * Event whose action string is a caller-chosen name, with type code 7 and category "custom". It is
 * valid only when that name is non-empty and at least one parameter was put.
 */
package com.elsavia.sdk.event;

import android.text.TextUtils;

/**
 * 自定义事件类(创建Builder对象并设置对应属性)
 */

public class CustomEvent extends BaseEvent {

    /**
     * event name
     */
    private final String name;

    private CustomEvent(Builder builder) {
        super(builder.params);
        name = builder.name;
    }

    /**
     * 创建Builder对象
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean isValid() {
        // Name is checked first; both conditions must hold, so a named event with no parameters is
        // still invalid.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (!super.isValid()) {
            return false;
        }
        return true;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getCategory() {
        return "custom";
    }

    @Override
    public String getAction() {
        // Unlike the fixed-action events, the action is the name given to setName, which may be
        // null.
        return name;
    }

    /**
     * Extends the raw base builder, so inherited put returns BaseEvent.Builder and chains only
     * through base methods unless cast.
     */
    public static final class Builder extends BaseEvent.Builder {
        private String name;

        private Builder() {
            super();
        }

        @Override
        protected final BaseEvent.Builder self() {
            return this;
        }

        /**
         * set event name
         */
        public final Builder setName(String name) {
            this.name = name;
            return this;
        }

        public final CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
