/*
 * Sends app-start, completed-order and purchase events to BaiduAction once init has run. Before
 * init, each report method does nothing. Any exception while reporting is caught and printed, so
 * it never reaches the caller.
 */
package com.xy;

import android.app.Application;

import com.baidu.mobads.action.BaiduAction;
import com.xy.sdk.util.LogUtil;

import org.json.JSONObject;

public class BaiduStats {
    /**
     * Set only by init, and checked by every report method.
     */
    private static boolean enabled;

    static void reportAppStart() {
        if (enabled) {
            LogUtil.logError("baidu reportAppStart");
            try {
                BaiduAction.logAction("START_APP");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(Application app, long appID, String appKey){
        // Set before BaiduAction.init runs, so reporting stays enabled even if that call throws.
        enabled = true;
        LogUtil.logError("baidu init");
        BaiduAction.init(app, appID, appKey);
    }

    static void reportOrder(String orderId) {
        if (enabled) {
            LogUtil.logError("baidu completeOrder");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("outer_action_id", orderId);
                BaiduAction.logAction("COMPLETE_ORDER", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void reportPurchase() {
        if (enabled) {
            LogUtil.logError("baidu pay");
            try {
                BaiduAction.logAction("PURCHASE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
