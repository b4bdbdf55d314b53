/*
 * Gson model of a one-key login account, read from JSON as a name, a password and two flag
 * strings.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class Guest {
    @SerializedName(value = "onekeyname")
    public String guestName;

    @SerializedName(value = "onekeypass")
    public String guestPass;

    @SerializedName(value = "isbang")
    public String isBind;

    @SerializedName(value = "isreg")
    public String isReg;

    public Guest(String guestName, String guestPass, String isBind) {
        this.guestName = guestName;
        this.guestPass = guestPass;
        this.isBind = isBind;
    }

    /**
     * Only the exact string "1" counts as true, so null, "0" or any other value gives false; isReg
     * is never set by the constructor.
     */
    public boolean isBind() {
        return "1".equals(isBind);
    }

    public boolean isReg() {
        return "1".equals(isReg);
    }
}
