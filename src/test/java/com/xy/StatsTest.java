/*
 * Checks the stats helpers against recording SDK classes and the files the analytics SDK writes.
 * It covers UcStats events, analytics config and event validation, BaiduStats doing nothing before
 * init, GdtUtils reports going to both GDTAction and the server, and the next-day return that is
 * reported only once.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.mobads.action.BaiduAction;
import com.elsavia.sdk.Events;
import com.elsavia.sdk.SdkConfig;
import com.elsavia.service.AnalyticsSdk;
import com.elsavia.storage.FileUtils;
import com.elsavia.storage.StorageUtils;
import com.qq.gdt.action.GDTAction;
import com.xy.common.xysdk.util.GdtUtils;
import com.xy.common.xysdk.util.SpUtils;

import host.WithServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StatsTest extends WithServer {

    private JSONArray recorded(String appId) throws Exception {
        // Each app id's events are read back as a JSON array from elsavia/<appId>.json under the
        // storage path.
        return new JSONArray(FileUtils.readFile(StorageUtils.getStoragePath() + "/elsavia/" + appId + ".json", "UTF-8"));
    }

    @Test
    public void ucStatsRecordRoleOncePaymentAndExit() throws Exception {
        UcStats.init(device.app, "uc1", "game");
        UcStats.reportRole("role7");
        // The same role reported twice gives one createRole event; with the payment that makes two
        // events, and exitApp adds none.
        UcStats.reportRole("role7");
        UcStats.reportPayment("6");
        UcStats.exitApp();

        JSONArray events = recorded("uc1");
        assertEquals(2, events.length());
        assertEquals("createRole", events.getJSONObject(0).getString("action"));
        assertEquals("role7", events.getJSONObject(0).getJSONObject("params").getString("uid"));
        assertEquals("10108-1", events.getJSONObject(0).getString("channel"));
        // The payment amount "6" is stored as the number 6.0.
        assertEquals("6.0", events.getJSONObject(1).getJSONObject("params").getString("money"));
    }

    @Test
    public void analyticsRefusesIncompleteConfigAndDropsInvalidEvents() throws Exception {
        try {
            AnalyticsSdk.getInstance().init(SdkConfig.builder(device.app).setAppId("uc2").setAppName("game").build());
            // Reached only if init accepts a config with no channel.
            throw new AssertionError("config without channel accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("app channel"));
        }
        AnalyticsSdk.getInstance().init(SdkConfig.builder(device.app).setAppId("uc2").setAppName("game").setAppChannel("c").build());
        // A pay event with money 0 is dropped, so only the register event is written.
        AnalyticsSdk.getInstance().sendEvent(1L, Events.payEvent().setSuccess(true).setMoney(0).build());
        AnalyticsSdk.getInstance().sendEvent(2L, Events.registerEvent().setSuccess(true).setType("mobile").build());

        JSONArray events = recorded("uc2");
        assertEquals(1, events.length());
        assertEquals("register", events.getJSONObject(0).getString("action"));
    }

    @Test
    public void baiduReportsOnlyOnceKeyed() {
        BaiduAction.RECORDED.clear();
        BaiduStats.reportPurchase();
        // Before init, nothing is recorded.
        assertTrue(BaiduAction.RECORDED.isEmpty());

        BaiduStats.init(device.app, 123L, "key");
        BaiduStats.reportPurchase();
        BaiduStats.reportOrder("order5");
        // The order id becomes the outer_action_id of COMPLETE_ORDER; the key passed to init does
        // not appear in the record.
        assertEquals("[init 123, PURCHASE, COMPLETE_ORDER {\"outer_action_id\":\"order5\"}]", BaiduAction.RECORDED.toString());
    }

    @Test
    public void gdtLogsReachGdtAndTheServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDTAction.RECORDED.clear();
        long registers = served("api.sdk-host.example/h5/api/yybreglog");
        long pays = served("api.sdk-host.example/h5/api/yybpaylog");

        GdtUtils.logRegister(activity, "100001", "", "imei1");
        GdtUtils.logPurchase("100001", "order6", "0.29");
        // Lets the two server reports finish before the counts are read.
        device.settle(300);

        assertTrue(GDTAction.RECORDED.get(0).startsWith("REGISTER "));
        // The purchase amount 0.29 is reported as value 29, a factor of 100.
        assertTrue(GDTAction.RECORDED.get(1), GDTAction.RECORDED.get(1).contains("\"value\":29"));
        assertEquals(registers + 1, served("api.sdk-host.example/h5/api/yybreglog"));
        assertEquals(pays + 1, served("api.sdk-host.example/h5/api/yybpaylog"));
    }

    @Test
    public void gdtReportsTheNextDayReturnOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDTAction.RECORDED.clear();
        long now = System.currentTimeMillis();
        // A window from one second ago to one second ahead, written as start&end, so the current
        // time falls inside it.
        SpUtils.putValue(activity, "isSecordary", (now - 1000) + "&" + (now + 1000));

        GdtUtils.logRestartApp(activity);
        GdtUtils.logRestartApp(activity);

        // Only one START_APP, so the second call is not reported; afterwards the stored value no
        // longer holds a window.
        assertEquals("[START_APP {\"length_of_stay\":1}]", GDTAction.RECORDED.toString());
        assertFalse(((String) SpUtils.getValue(activity, "isSecordary", "x")).contains("&"));
    }
}
