/*
 * Callback that receives a finished request's result, tagged with its action.
 */
package com.xy.common.xysdk.util;

public interface ResultListener<T> {
    void onResult(NetWorkAction action, T result);
}
