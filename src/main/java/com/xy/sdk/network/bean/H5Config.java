/*
 * Gson model of an H5 configuration reply holding channel and platform version and URL pairs,
 * login and play URLs, VIP values and payment settings; every field but isWxLogin is a String.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class H5Config {

    /**
     * payUrl is read from the JSON key "h5", while payType below comes from "pay".
     */
    @SerializedName("h5")
    public String payUrl;

    @SerializedName("channel_version")
    public String channelVersion;
    @SerializedName("channel_url")
    public String channelUrl;

    @SerializedName("plat_version")
    public String platVersion;
    @SerializedName("plat_url")
    public String platUrl;

    @SerializedName("qqloginurl")
    public String qqLoginUrl;
    @SerializedName("weibologinurl")
    public String weiboLoginUrl;

    @SerializedName("playurl")
    public String playUrl;


    @SerializedName("vip_x_left")
    public String vipXLeft;
    @SerializedName("vip_x_right")
    public String vipXRight;
    @SerializedName("vip_left")
    public String vipLeft;
    @SerializedName("vip_right")
    public String vipRight;

    /**
     * An absent key leaves this at 0.
     */
    @SerializedName("is_wx_login")
    public int isWxLogin;


    @SerializedName("pay")
    public String payType;


}
