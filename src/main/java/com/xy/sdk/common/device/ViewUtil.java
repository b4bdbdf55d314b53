/*
 * Keeps the system navigation bar hidden in sticky immersive mode for an activity. attach
 * registers a global-layout listener on the given view; each layout pass compares the window's
 * visible height with the last one seen and re-applies the flags when it changed or when
 * XYConfig.isLandscape is set.
 */
package com.xy.sdk.common.device;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.util.LogUtil;

public class ViewUtil {
    private View contentView;
    Activity activity;
    private int previousUsableHeight;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * The listener holds the only reference to this object, so it lives as long as the listener
     * stays registered on the view's tree observer.
     */
    private ViewUtil(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onUsableHeightChanged(getUsableHeight());
            }
        });
        layoutParams = this.contentView.getLayoutParams();
    }

    /**
     * 获取contentView的可见高度
     */
    private int getUsableHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.bottom - rect.top;
        return usableHeight;
    }

    /*
     * 可见高度变化（或横屏）时重新隐藏虚拟按键
     */
    private void onUsableHeightChanged(int usableHeightNow) {
        LogUtil.logError("usableHeightNow = " + usableHeightNow);
        LogUtil.logError("usableHeightPrevious = " + previousUsableHeight);
        // previousUsableHeight starts at 0, so the first layout always applies the flags; in
        // portrait an unchanged height returns early, e.g. 1920 followed by 1920 does nothing.
        if (usableHeightNow != previousUsableHeight) {
            // 如果两次高度不一致 将高度重新赋值
            previousUsableHeight = usableHeightNow;
        } else if (!XYConfig.isLandscape) {
            return;
        }

        //隐藏虚拟按键（沉浸式）
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    public static void attach(Activity activity, View contentView) {
        new ViewUtil(activity, contentView);
    }


}
