/*
 * Sends real GET and POST requests through XYHttpUtils to the test server and checks what reaches
 * the listener. The POST test also checks that a loading dialog shows until the parsed Bean
 * arrives. Because the answer comes back on the main looper, each test idles it before asserting.
 */
package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import host.WithServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class XYHttpUtilsTest extends WithServer {
    /**
     * Written by the listener; null means no answer has arrived yet.
     */
    private Object result;

    /**
     * Polls up to 100 times with 20 ms sleeps, about 2 s at most, idling the main looper each time
     * so posted callbacks run; it stops early once a result is set.
     */
    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postShowsLoadingUntilTheBeanArrives() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loading dialog needs a current activity; it is reset to null at the end so later
        // tests start clean.
        RequestTracker.currentActivity = activity;
        Map<String, String> params = new HashMap<>();
        params.put("username", "xytest01");

        new XYHttpUtils<Object, Bean>((action, bean) -> result = bean, NetWorkAction.EVENT_LOGIN)
                .doPostRequest(XYHttpUtils.HOST, params);
        // The dialog is showing straight after the call, before any answer, and is hidden once the
        // Bean is delivered.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        waitForResult();

        Bean bean = (Bean) result;
        assertEquals(0, bean.getRet());
        assertEquals("ok", bean.getMsg());
        assertEquals("xytest01", ((JSONObject) bean.getData()).getString("username"));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        RequestTracker.currentActivity = null;
    }

    @Test
    public void getHandsTheRawBodyToTheListener() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "100001");
        // The nick holds a space, non-ASCII text and an ampersand; the request still succeeds, and
        // the raw JSON body reaches the listener with the action's name.
        params.put("nick", "小 a&b");

        new XYHttpUtils<Object, String>((action, body) -> result = action + " " + body, NetWorkAction.EVENT_GET_ACCOUNT_INFO)
                .doGetRequest(XYHttpUtils.HOST, params);
        waitForResult();

        assertEquals("EVENT_GET_ACCOUNT_INFO {\"ret\":0,\"msg\":\"ok\",\"data\":{}}", result);
    }

    @Test
    public void getWithoutParametersSendsNothing() throws Exception {
        new XYHttpUtils<Object, String>((action, body) -> result = body, NetWorkAction.EVENT_LOGIN)
                .doGetRequest(XYHttpUtils.HOST, new HashMap<>());
        // With no parameters the listener is never called: after 200 ms and a looper idle the
        // result is still null.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result);
    }
}
