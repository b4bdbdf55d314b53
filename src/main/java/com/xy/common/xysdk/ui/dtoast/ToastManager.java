package com.xy.common.xysdk.ui.dtoast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.xy.common.xysdk.ui.dtoast.inner.ToastHandle;

import java.util.LinkedList;

/**
 * Shows SDK toasts one after another, each for the short toast time.
 */
public class ToastManager {
    private static final long SHOW_TIME = 2000;
    private static final LinkedList<ToastHandle> queue = new LinkedList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast current;

    private static final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            current = null;
            ToastHandle next = queue.poll();
            if (next == null) {
                return;
            }
            if (next.getView().getParent() instanceof ViewGroup) {
                ((ViewGroup) next.getView().getParent()).removeView(next.getView());
            }
            current = new Toast(next.context);
            current.setView(next.getView());
            current.setDuration(Toast.LENGTH_SHORT);
            current.setGravity(next.gravity, next.xOffset, next.yOffset);
            current.show();
            handler.postDelayed(this, SHOW_TIME);
        }
    };

    public static ToastHandle make(Context context) {
        return new ToastHandle(context);
    }

    public static void enqueue(ToastHandle toast) {
        queue.add(toast);
        if (current == null) {
            handler.removeCallbacks(showNext);
            handler.post(showNext);
        }
    }

    /**
     * Drops every queued toast and hides the one showing.
     */
    public static void cancel() {
        queue.clear();
        handler.removeCallbacks(showNext);
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /**
     * Moves the queued toasts of an activity that is closing to the application, so they are
     * still shown after it has gone.
     */
    public static void showForActivity(Activity activity) {
        for (ToastHandle toast : queue) {
            if (toast.context == activity) {
                toast.context = activity.getApplicationContext();
            }
        }
    }
}
