/*
 * Reports role-creation and payment events to Tracker, and flushes it on exit. Tracker is first
 * set up by init with the game id, the product name and a channel made of XYConfig.appId and
 * XYConfig.aid joined by a hyphen. Until init sets enabled, each report method does nothing. Each
 * one catches and prints any exception instead of passing it on.
 */
package com.xy;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.elsavia.sdk.Events;
import com.elsavia.sdk.SdkConfig;
import com.elsavia.sdk.Tracker;
import com.elsavia.sdk.event.CustomEvent;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.util.LogUtil;

public class UcStats {
    /**
     * Last role id sent, so that a repeat within the 5 second window is not sent again.
     */
    private static String roleId = "";
    private static boolean enabled;

    static void exitApp() {
        if (enabled) {
            try {
                LogUtil.logError("上报uc exitApp");
                Tracker.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(Application app, String gameId, String productName){
        LogUtil.logError("UC init");
        enabled = true;
        Tracker.init(SdkConfig.builder(app)
                .setAppId(gameId)
                .setAppName(productName)
                .setAppChannel(XYConfig.appId + "-" + XYConfig.aid)
                .build());
    }

    static void reportRole(String roleId) {
        if (enabled) {
            try {
                LogUtil.logError("上报uc创角数据 = " + roleId);
                // Example: "A" is tracked and stored. A second "A" within 5 s is skipped and
                // resets the stored id to empty, so a third "A" is tracked again.
                if (!TextUtils.equals(UcStats.roleId,roleId)){
                    Tracker.track(((CustomEvent.Builder) Events.customEvent().setName("createRole")
                            .put("uid", roleId)).build());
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
                // Float.parseFloat throws on null or non-numeric money; the catch below handles it
                // and no event is tracked.
                Tracker.track(Events.payEvent()
                        .setSuccess(true)
                        .setMoney(Float.parseFloat(money))
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
