/*
 * Gson model of an order reply: top-level code, msg, ret and f_id, with the order details nested
 * under data.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class KingNetOrder {

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("ret")
    public int ret;
    @SerializedName("data")
    public KingNetOrderData data;
    @SerializedName("f_id")
    public String fid;

    public class KingNetOrderData {

        @SerializedName("order_id")
        public String orderId;
        @SerializedName("agent_id")
        public String agentId;
        @SerializedName("resource_id")
        public String resourceId;
        @SerializedName("pay_type")
        public String payType;
        /**
         * Gson fills this from either notify_url or callbackUrl; if both appear, the one read
         * later in the JSON wins.
         */
        @SerializedName(value = "notify_url", alternate = "callbackUrl")
        public String notifyUrl;
        @SerializedName("orderNumber")
        public String orderNumber;
        @SerializedName("jump_url")
        public String jump_url;
        @SerializedName("token_id")
        public String tokenId;
        /**
         * signature is read from the accessKey key.
         */
        @SerializedName("accessKey")
        public String signature;
        /**
         * Taken from amt or amount and kept as a String, so no numeric parsing happens here.
         */
        @SerializedName(value = "amt", alternate = "amount")
        public String amount;
    }
}
