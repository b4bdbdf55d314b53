/*
 * Gson model of the SDK configuration: notice text and title, app and log ids, payment settings
 * and four VIP strings. The two helper methods turn the "pay" string into a choice between in-app
 * and H5 payment.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYConfig {
    @SerializedName("notice")
    public String notice;

    @SerializedName("noticetitle")
    public String noticeTitle;

    @SerializedName("appid")
    public String appId;

    @SerializedName("sec")
    public String secret;

    @SerializedName("weixin")
    public String wxpayType;

    @SerializedName("alipay")
    public String alipayType;

    @SerializedName("tappname")
    public String appLogName;

    @SerializedName("tappid")
    public String appLogId;

    @SerializedName("resource_id")
    public String resourceId;

    @SerializedName("pay")
    public String payType;

    @SerializedName("h5")
    public String payUrl;

    @SerializedName("vip_left")
    public String vipLeft;

    @SerializedName("vip_right")
    public String vipRight;

    @SerializedName("vip_x_left")
    public String vipXLeft;

    @SerializedName("vip_x_right")
    public String vipXRight;

    /**
     * True only for the exact value "local", so a null or empty payType returns false.
     */
    public boolean isAppPay() {
        return !TextUtils.isEmpty(payType) && "local".equals(payType);
    }

    /**
     * Works like isAppPay but checks for "h5", so a pay value that is neither one gives false from
     * both methods.
     */
    public boolean isH5Pay() {
        return !TextUtils.isEmpty(payType) && "h5".equals(payType);
    }

}
