/*
 * Gson model of a scan-login reply carrying mbtoken, play URL and token strings.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class ScanLogin {

    @SerializedName("mbtoken")
    public String mbtoken;
    @SerializedName("play_url")
    public String playUrl;
    @SerializedName("token")
    public String token;

}
