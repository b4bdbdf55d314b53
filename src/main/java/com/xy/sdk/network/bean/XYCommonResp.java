/*
 * Generic Gson reply wrapper whose result type T is chosen by the caller.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class XYCommonResp<T> {
    @SerializedName("errno")
    public String errNo;
    @SerializedName("msg")
    public String msg;
    @SerializedName("result")
    public T result;

    /**
     * True only when errno is "success"; a missing errno throws NullPointerException.
     */
    public boolean isSuccess(){
        return errNo.equals("success");
    }
}
