package com.xy;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.elsavia.sdk.a_2;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.util.LogUtil;

public class UcStats {
    private static String roleId = "";
    private static boolean enabled;

    static void exitApp() {
        if (enabled) {
            try {
                LogUtil.logError("上报uc exitApp");
                com.elsavia.sdk.c.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(Application app, String gameId, String productName){
        LogUtil.logError("UC init");
        enabled = true;
        // Registers with the UC SDK; the channel value is formatted as appId-aid from XYConfig.
        com.elsavia.sdk.c.a(a_2.a(app)
                .a(gameId)
                .b(productName)
                .c(XYConfig.appId + "-" + XYConfig.aid)
                .a());
    }

    static void reportRole(String roleId) {
        if (enabled) {
            try {
                LogUtil.logError("上报uc创角数据 = " + roleId);
                // A role id equal to the last stored one is not sent, and the stored value clears
                // to an empty string. Sending A, A, A reports the first and third calls.
                if (!TextUtils.equals(UcStats.roleId,roleId)){
                    com.elsavia.sdk.c.a(((com.elsavia.sdk.a.b.a) com.elsavia.sdk.b.c().a("createRole")
                            .a("uid", roleId)).b());
                }else{
                    roleId = "";
                }
                UcStats.roleId = roleId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Forget the last reported role after 5 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UcStats.roleId = "";
                }
            },5000);
        }
    }

    static void reportPayment(String money) {
        if (enabled) {
            LogUtil.logError("上报uc支付数据");
            try {
                com.elsavia.sdk.c.a(com.elsavia.sdk.b.b()
                        .a(true)
                        .a(Float.parseFloat(money))
                        .b());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
