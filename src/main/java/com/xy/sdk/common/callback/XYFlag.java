/*
 * Shared constant keys and result codes: string names for configuration, channel, payment and role
 * values, plus paired int codes for init, login, logout, pay and exit outcomes. The string values
 * are the actual lookup keys, so code must use these constants rather than retype them.
 */
package com.xy.sdk.common.callback;

public interface XYFlag {

    String ginger = "ginger";
    String signature = "signature";
    String etype = "etype";
    String isPirate = "isPirate";
    String isSimulator = "isSimulator";
    String isFirstOpen = "isFirstOpen";
    String isShowXYPlatform = "isShowXYPlatform";
    String isShowHistroyLogin = "isShowHistroyLogin";

    String isLandscape = "isLandscape";
    String scale = "scale";
    String loginBgUrl = "loginBgUrl";
    String loginBg = "loginBg";


    String webChannelVersion = "webChannelVersion";
    String productName = "productName";
    String extraUa = "extraUa";

    String bdVid = "bdVid";

    String touTiaoAId = "touTiaoAId";
    String touTiaoAppName = "touTiaoAppName";

    String UCAppId = "UCAppId";
    String UCAppName = "UCAppName";
    String isLoadAssets = "isLoadAssets";
    String mustWebGL = "mustWebGL";


    String gameId = "gameId";
    String channelGameId = "channelGameId";
    String channelAppId = "channelAppId";
    String channelAppKey = "channelAppKey";
    String isPush = "isPush";
    String pushPid = "pushPid";

    String MIAPPID = "MIAPPID";
    String MIAPPKEY = "MIAPPKEY";

    String isGDT = "isGDT";

    String MEIZUAPPID = "MEIZUAPPID";
    String MEIZUAPPKEY = "MEIZUAPPKEY";

    String ysdkAmount = "ysdkAmount";
    String ysdkBalance = "ysdkBalance";

    String pcType = "pcType";
    String pcUid = "pcUid";
    String pcToken = "pcToken";
    String isPCLogin = "isPCLogin";

    /**
     * Names and values differ here: kingNetCallBackUrl holds "xyCallBackUrl" and kingNetOrderId
     * holds "xyOrderId", while kingNetorderNumber keeps its own name as its value.
     */
    String kingNetCallBackUrl = "xyCallBackUrl";
    String kingNetOrderId = "xyOrderId";
    String kingNetorderNumber = "kingNetorderNumber";

    String BaiduAppId = "BaiduAppId";
    String BaiduAppKey = "BaiduAppKey";
    String payMoney = "payMoney";


    String serverId = "serverId";
    String serverName = "serverName";
    String roleLevl = "roleLevl";
    String roleId = "roleId";
    String roleName = "roleName";
    String imei = "imei";


    /**
     * Each operation has a pair of codes where success is even and its error is the next odd
     * value, for example payError 7 follows paySucc 6, running from 0 for init to 9 for exit.
     */
    int initSucc = 0;
    int initError = 1;

    int loginSucc = 2;
    int loginError = 3;

    int logoutSucc = 4;
    int logoutError = 5;

    int paySucc = 6;
    int payError = 7;

    int exitSucc = 8;
    int exitError = 9;


}
