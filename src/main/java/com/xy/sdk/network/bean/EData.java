/*
 * Gson envelope mapping the short JSON keys o and t to encryptedData and time.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class EData {

    @SerializedName("o")
    public String encryptedData;
    @SerializedName("t")
    public String time;

}
