/*
 * Gson model of an order reply with numeric code and ret fields, a message, an f_id string and a
 * nested WXPayData.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class OrderInfo {
    @SerializedName("code")
    public int code;

    @SerializedName("f_id")
    public String fid;

    @SerializedName("msg")
    public String msg;

    @SerializedName("ret")
    public int ret;

    @SerializedName("data")
    public WXPayData data;


}
