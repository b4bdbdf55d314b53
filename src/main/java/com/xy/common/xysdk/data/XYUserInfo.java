/*
 * Gson model of a logged-in user that reads several fields under either of two JSON keys and adds
 * source and VIP helpers. isVip has no serialized name, so under Gson's default naming it comes
 * from a key named "isVip", and callers can also set it directly.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYUserInfo {
    /**
     * alternate lets Gson accept either "id" or "uid"; if both appear, the last one read wins.
     */
    @SerializedName(value = "id", alternate = {"uid"})
    public String id;

    @SerializedName(value = "nickname", alternate = {"username"})
    public String nickName;

    @SerializedName(value = "sex")
    public String sex;

    @SerializedName(value = "headimgurl", alternate = {"headerimg"})
    public String headImgUrl;

    @SerializedName(value = "login_time")
    public String loginTime;

    @SerializedName(value = "access_token", alternate = {"token"})
    public String token;

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "autotoken")
    public String autoToken;

    /**
     * The JSON key here is the capitalized "Isbang", unlike the lower-case keys elsewhere.
     */
    @SerializedName(value = "Isbang")
    public String isBind;

    @SerializedName(value = "gold")
    public String gold;

    @SerializedName(value = "from")
    public String from;

    public int isVip;

    public XYUserInfo(String id, String nickName, String sex, String headImgUrl, String loginTime, String token) {
        this.id = id;
        this.nickName = nickName;
        this.sex = sex;
        this.headImgUrl = headImgUrl;
        this.loginTime = loginTime;
        this.token = token;
    }

    /**
     * Each source check is true only when from exactly equals its literal, so a null or empty from
     * gives false.
     */
    public boolean isUC() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("uc", from);
    }

    public boolean isTouTiao() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("toutiao", from);
    }

    public boolean isBaidu() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("baidu", from);
    }

    public boolean isVip() {
        return this.isVip == 1;
    }
}
