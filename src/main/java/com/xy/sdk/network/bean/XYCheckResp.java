/*
 * Gson model of a check reply: a message and its error_no kept as a String.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class XYCheckResp {

    @SerializedName("msg")
    public String msg;
    @SerializedName("error_no")
    public String errorNo;
}
