/*
 * Gson model of an order with a callback URL and a "wp_pid" string.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYOrder {
    @SerializedName("callbackurl")
    public String callbackUrl;

    @SerializedName("wp_pid")
    public String wpPid;

}
