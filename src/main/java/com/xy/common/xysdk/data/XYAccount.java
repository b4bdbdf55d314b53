/*
 * Gson model of an account and password pair, returned by getRegAccount or built directly through
 * the constructor.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYAccount {
    @SerializedName(value = "account")
    public String account;

    @SerializedName(value = "password")
    public String password;

    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
