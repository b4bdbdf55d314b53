/*
 * Holds process-wide settings as public static fields that other code reads and writes directly,
 * with no locking or persistence. Strings start empty, numbers at zero and most flags false until
 * some caller assigns them. The web classes here read isLoadAssets, gameId, isPermission,
 * isSimulator, model, res, appVersionName and FILE_CHOOSER_REQUEST_CODE. Because the fields are
 * static, a value set once is seen by every later reader in the process.
 */
package com.xy.sdk.common.bean;

/**
 * 配置文件
 *
 */
public class XYConfig {
    /**
     * BaseWebChromeClient passes this code to startActivityForResult, so the activity that
     * receives the picked file must check for the same value.
     */
    public static int FILE_CHOOSER_REQUEST_CODE = 122;   //文件选择请求码

    //appkey
    public static String STRING_APPKEY = "";
    public static String STRING_AID = "";

    //渠道相关
    public static String CHANNEL_KEY = "xyychannel";

    //渠道相关
    public static String ginger = "";
    public static String desginId = "";
    public static String bdVid = "";

    //是否从assets加载本地资源
    public static boolean isLoadAssets = false;
    //设备mac地址
    public static String mac = "";
    //产品名称(内部标识)
    public static String productName = "";
    // 包名
    public static String packageName = "";
    // 渠道
    public static String appId = "";
    // 游戏标识
    public static String gameId = "";
    public static String extraUa = "";
    public static String vipLeft = "";
    public static String vipRight = "";
    public static String vipXLeft = "";
    public static String vipXRight = "";

    // 厂商
    public static String mfr = "";
    // 机型
    public static String model = "";
    // 版本
    public static String release = "";
    public static boolean mustWebGL = false;


    // appVersionCode应用版本号
    public static int appVersion = 0;
    // appVersion应用版本名
    public static String appVersionName = "";
    // 分辨率
    public static String res = "";
    // scale
    public static int scale = 0;
    // IMEI码
    public static String imei = "";
    // 网络状态
    public static String netType = "";
    //SDK 版本
    public static int sdkVersion = 0;
    //SDK版本名
    public static String sdkVersionName = "";
    //移动网络运营商标识
    public static String carrier = "";
    //横竖屏
    public static boolean isLandscape = false;
    //支付方式
    public static String payType = "";
    public static boolean isPirate = false;
    //是否是广点通游戏
    public static boolean isGDT = false;
    //是否需要动态权限申请
    public static boolean isPermission = false;
    //是否启动悬浮球
    public static boolean isShowXYPlatform = true;
    //是否是模拟器
    public static boolean isSimulator = false;
    public static boolean isPush = false;
    /**
     * This field is separate from STRING_AID; nothing shown copies a value between the two.
     */
    public static String aid = "";
    public static boolean isPCLogin = false;
    public static String etype = "";
    public static boolean isTipNoti = false;
    public static String pushPid = "";
    //支付链接地址
    public static String payUrl = "";
    public static String playGameUrl = "";

    /**
     * Along with isShowXYPlatform, one of only two flags here that start true.
     */
    public static boolean isFirst = true;

}
