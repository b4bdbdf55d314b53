/*
 * Carries the "t" and "o" pair that most AccountApi calls return as their result.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class EData {
    @SerializedName("t")
    public String time;
    @SerializedName("o")
    public String encryptedData;
}
