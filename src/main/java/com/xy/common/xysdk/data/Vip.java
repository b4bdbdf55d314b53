/*
 * Gson model of the getVipStatus answer, with the "isvip" flag read as an int.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class Vip {
    @SerializedName("isvip")
    public int isVip;
}
