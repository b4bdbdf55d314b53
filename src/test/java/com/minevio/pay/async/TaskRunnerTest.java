/*
 * Checks TaskRunner.execute: the Operation runs off the main looper, its return value reaches
 * onSuccess, and a returned or thrown exception reaches onError as a fixed prefix followed by the
 * message. A plain ResponseCallback subclass hears back without the main looper being idled. A
 * LoggingCallback hears back only after the test idles the main looper, and it does so on the main
 * looper's thread.
 */
package com.minevio.pay.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    /**
     * Copy-on-write list because the worker thread appends while the test thread reads and prints
     * it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Released by Recording.onFinish; the tests wait on it for up to 5 seconds.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private Operation returning(final Object result) {
        return new Operation() {
            @Override
            public Object execute() {
                // Records which thread ran the operation, so this entry comes before any callback
                // entry in the list.
                heard.add("thread " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
                return result;
            }
        };
    }

    private class Recording extends ResponseCallback {
        @Override
        public void onSuccess(Object result) {
            heard.add("success " + result);
            super.onSuccess(result);
        }

        @Override
        public void onError(Object error) {
            heard.add("error " + error);
            super.onError(error);
        }

        @Override
        public void onFinish() {
            done.countDown();
        }
    }

    @Test
    public void plainCallbackRunsOnAWorkerThread() throws Exception {
        TaskRunner.execute(returning("order-1"), new Recording());
        done.await(5, TimeUnit.SECONDS);

        assertEquals("[thread worker, success order-1]", heard.toString());
    }

    @Test
    public void returnedExceptionReachesOnError() throws Exception {
        TaskRunner.execute(returning(new IllegalStateException("refused")), new Recording());
        done.await(5, TimeUnit.SECONDS);

        // Index 1, because index 0 is the thread entry added by the operation.
        assertEquals("error 发送错误啦refused", heard.get(1));
    }

    @Test
    public void failuresReachOnErrorOnBothPaths() throws Exception {
        Operation throwing = new Operation() {
            @Override
            public Object execute() {
                throw new IllegalStateException("down");
            }
        };
        TaskRunner.execute(throwing, new Recording());
        done.await(5, TimeUnit.SECONDS);
        // No thread entry here, since the throwing operation fails before adding anything.
        assertEquals("[error 发送错误啦down]", heard.toString());

        heard.clear();
        TaskRunner.execute(returning(new IllegalStateException("refused")), new LoggingCallback() {
            @Override
            public void onError(Object error) {
                heard.add("error " + error);
            }
        });
        // Up to 50 rounds of 20 ms, about one second, idling the main looper so the posted onError
        // can run.
        for (int i = 0; i < 50 && heard.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error 发送错误啦refused", heard.get(heard.size() - 1));
    }

    @Test
    public void loggingCallbackGoesThroughAsyncTaskAndHearsSuccessOnMainThread() throws Exception {
        // A one-element array lets the anonymous callback store the thread it ran on.
        final Thread[] successThread = new Thread[1];
        TaskRunner.execute(returning("order-2"), new LoggingCallback() {
            @Override
            public void onSuccess(Object result) {
                successThread[0] = Thread.currentThread();
                heard.add("success " + result);
            }
        });
        for (int i = 0; i < 50 && successThread[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("success order-2", heard.get(heard.size() - 1));
        assertEquals(Looper.getMainLooper().getThread(), successThread[0]);
        assertNotEquals("thread main", heard.get(0));
    }
}
