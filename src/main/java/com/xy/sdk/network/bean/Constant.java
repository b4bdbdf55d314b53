/*
 * Groups three string key constants, read as Constant.AES_KEY, B_KEY and C_KEY.
 */
package com.xy.sdk.network.bean;

public interface Constant {

    String AES_KEY = "YOUR_AES_KEY";
    String B_KEY = "YOUR_B_KEY";

    String C_KEY = "YOUR_C_KEY";

}
