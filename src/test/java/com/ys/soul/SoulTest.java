/*
 * Exercises the Soul HTTP client against the server. The cases cover a GET carrying common and
 * per-request parameters and parsed as JSON, a body that isn't JSON, a non-2xx status, and a POST
 * form. Each callback writes into the shared fields answer, outcome and thread. await polls until
 * outcome is set, idling the main looper so that callbacks posted there can run.
 */
package com.ys.soul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.xy.sdk.network.bean.XYCommonResp;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.HttpParams;
import com.ys.soul.model.Response;

import host.WithServer;

import org.junit.Test;

import java.util.Map;

public class SoulTest extends WithServer {
    /**
     * These stay null until a callback runs; JUnit builds a new instance for each test, so nothing
     * carries over between tests.
     */
    private Response<?> answer;
    private String outcome;
    private Thread thread;

    /**
     * Polls at most 100 times with 20 ms sleeps, about 2 s in all, and stops early once a callback
     * has set outcome. If none fires, it returns and the test's outcome assertion fails.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 100 && outcome == null; i++) {
            Thread.sleep(20);
            // Runs whatever the client has posted to the main looper, which is where the callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records the response for both results, but records the calling thread only on success, where
     * the main-thread check needs it.
     */
    private <T> JsonCallback<T> json(TypeToken<T> type) {
        return new JsonCallback<T>(type) {
            @Override
            public void onSuccess(Response<T> response) {
                answer = response;
                outcome = "success";
                thread = Thread.currentThread();
            }

            @Override
            public void onError(Response<T> response) {
                answer = response;
                outcome = "error";
            }
        };
    }

    @Test
    public void getSendsCommonAndOwnParamsAndParsesJsonOnTheMainThread() throws Exception {
        HttpParams common = new HttpParams();
        common.put("appid", "10108");
        // The parameters are registered on the shared client that bonfire() returns, the same
        // static field Device.endProcess clears.
        Soul.bonfire().addDye(common);
        Soul.loopGet("https://www.h5games.example/h5/account/webadlogin").params("uid", "100001")
                .params("token", "nope").execute(json(new TypeToken<XYCommonResp<Map<String, String>>>() {
                }));
        await();

        assertEquals("success", outcome);
        // The callback must have run on the main looper's thread, not on the thread that did the
        // network call.
        assertSame(Looper.getMainLooper().getThread(), thread);
        // The msg comes from the server's JSON answer to this uid and token, parsed into
        // XYCommonResp.
        assertEquals("二维码已过期", ((XYCommonResp<?>) answer.body()).msg);
        assertEquals(200, answer.code());
    }

    @Test
    public void bodyThatIsNotJsonIsAnError() throws Exception {
        // This URL serves plain text, so JSON parsing fails and the callback's onError receives a
        // response with a null body.
        Soul.loopGet("https://ops-cdn-speed.example/cdn.txt").execute(json(new TypeToken<XYCommonResp<String>>() {
        }));
        await();

        assertEquals("error", outcome);
        assertNull(answer.body());
    }

    @Test
    public void statusOutside2xxIsAnErrorWithItsCode() throws Exception {
        Soul.loopGet("https://www.h5games.example/no/such/page").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                outcome = "success";
            }

            @Override
            public void onError(Response<String> response) {
                answer = response;
                outcome = "error";
            }
        });
        await();

        assertEquals("error", outcome);
        // The code carries the HTTP status even though the request failed.
        assertEquals(404, answer.code());
        // The exception's message names the status, here 404.
        assertTrue(answer.getException().getMessage().contains("404"));
    }

    @Test
    public void postSendsItsParamsAsAForm() throws Exception {
        // The level goes as the int 3 and comes back as the string "3", as the expected echo below
        // shows. This callback has no onError override, so on failure outcome stays null and await
        // runs to its time limit.
        Soul.loopPost("http://api.example/account/login").params("username", "xytest01").params("level", 3)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        answer = response;
                        outcome = "success";
                    }
                });
        await();

        // The server echoes the form fields back in data, so this checks both the encoding and the
        // field names.
        assertEquals("{\"ret\":0,\"msg\":\"ok\",\"data\":{\"level\":\"3\",\"username\":\"xytest01\"}}", answer.body());
    }
}
