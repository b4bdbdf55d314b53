/*
 * Gson model of a created order with its callback URL, order id, payment URL, product name and
 * action, all as Strings.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class XYOrder {

    @SerializedName("callback_url")
    public String callbackUrl;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("payurl")
    public String payUrl;
    @SerializedName("product_name")
    public String productName;
    @SerializedName("action")
    public String action;

}
