/*
 * Gson model of the payment data nested in OrderInfo: order, token and agent ids plus a pay type
 * string.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class WXPayData {

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("token_id")
    public String tokenId;

    @SerializedName("agent_id")
    public String agentId;

    @SerializedName("pay_type")
    public String payType;

}
