/*
 * Checks that toasts are queued and shown one at a time on the main looper, and that cancel
 * empties the queue.
 */
package com.xy.common.xysdk.ui.dtoast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xy.common.xysdk.util.ToastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ToastManager is called statically, so its queue outlives a test unless it is cancelled after
     * each one.
     */
    @After
    public void clear() {
        ToastManager.cancel();
    }

    private int shown() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    @Test
    public void queuedToastsShowOneAfterAnother() {
        ToastUtils.showToast(context, "first");
        ToastUtils.showNetworkError(context);
        // Idling runs only what is due now, so just the first toast shows; the second appears
        // after 2000 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, shown());
    }

    @Test
    public void cancelDropsTheQueue() {
        ToastUtils.showToast(context, "first");
        ToastUtils.showToast(context, "second");
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling after the first toast shows drops the second one: 4000 ms later the count is
        // still 1.
        ToastUtils.cancelToast();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        assertEquals(1, shown());
    }
}
