/*
 * Generic envelope for AccountApi replies: an errno status string, a message and a typed result.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYCommonResp<T> {
    @SerializedName("errno")
    public String errNo;

    @SerializedName("msg")
    public String msg;

    @SerializedName("result")
    public T result;

    /**
     * Only an errno of exactly "success" passes, and result is not checked.
     */
    public boolean isSuccess() {
        // A reply without "errno" is no success.
        return "success".equals(errNo);
    }
}
