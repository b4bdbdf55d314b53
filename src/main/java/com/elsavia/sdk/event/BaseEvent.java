/*
 * Shared base for tracked events, holding a name-to-value parameter map filled by a builder.
 * Subclasses supply the type code, category and action, and may add required-key checks in
 * isValid.
 */
package com.elsavia.sdk.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent implements Event {

    private final Map<String, String> params;

    protected BaseEvent(Map<String, String> params) {
        // A copy, so a builder reused after build() leaves events already built as they were.
        this.params = params == null ? null : new HashMap<>(params);
    }

    @Override
    public boolean isValid() {
        // An event with no parameters is invalid; with a null map isEmpty is never reached.
        return params != null && !params.isEmpty();
    }

    @Override
    public final Map<String, String> getParams() {
        return params;
    }


    /**
     * The self() hook lets put return the concrete builder type for chaining.
     */
    public abstract static class Builder<T extends Builder> {
        protected Map<String, String> params;

        protected Builder() {
            this.params = new HashMap<>();
        }

        /**
         * 此类方法必须重写以返回匹配的Builder对象
         */

        protected abstract T self();

        /**
         * 加入参数，名称或值为空时忽略
         */
        public T put(String name,String value){
            // Blank names or values are dropped without error, so a setter's key may be absent
            // after building.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)){
                params.put(name,value);
            }
            return self();
        }
    }
}
