/*
 * Serializable bundle of payment request fields, each a public String named in upper case.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;

public class XPayArg implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as an empty string rather than null, so an unset field reads as "".
     */
    public String RESOURCE_ID = "";//	cp分配的应用资源的唯一ID
    public String APP_KEY = "";//	已和splitDataStr数据签名
    public String PRODUCT_ID="";	//产品编码
    public String PRODUCT_NAME="";	//产品名称
    public String AMOUNT = "";//	支付金额
    public String NOTIFY_URI="";	//支付成功后结果通告的接收地址
    public String APP_NAME = "";//	游戏名
    public String APP_USER_NAME="";	//游戏中玩家昵称
    public String APP_USER_ID="";	//游戏中玩家ID
    public String APP_ORDER_ID="";	//商户订单号
    public String OPEN_UID="";	//HY平台用户唯一ID
    public String SID="";	//玩家游戏登录成功后获取的SID
    public String APP_EXT1="";	//拓展字段1，支付完成后原文返回
    public String APP_EXT2="";	//拓展字段2，支付完成后原文返回


}
