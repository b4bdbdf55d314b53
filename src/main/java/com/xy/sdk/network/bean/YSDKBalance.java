/*
 * Gson model of a balance reply; apart from expire_info every field is an int, and any key missing
 * from the JSON leaves its field at 0.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class YSDKBalance {

    @SerializedName("gen_expire")
    public int gen_expire;
    @SerializedName("cost_sum")
    public int cost_sum;
    @SerializedName("expire_info")
    public String expire_info;
    @SerializedName("balance")
    public int balance;
    @SerializedName("present_sum")
    public int present_sum;
    @SerializedName("first_save")
    public int first_save;
    @SerializedName("ret")
    public int ret;
    @SerializedName("gen_balance")
    public int gen_balance;
    @SerializedName("save_amt")
    public int save_amt;
    @SerializedName("save_sum")
    public int save_sum;
}
