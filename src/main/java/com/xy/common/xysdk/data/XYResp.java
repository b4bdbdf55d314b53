package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Generic envelope read from the "error" and "message" keys, with the message parsed as type T.
 */
public class XYResp<T> {
    @SerializedName("error")
    public String status;

    @SerializedName("message")
    public T data;

    public boolean isSuccess() {
        return status.equals("success");
    }
}
