package com.xy.common.xysdk.ui.dtoast.inner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.xy.common.xysdk.ui.dtoast.ToastManager;
import com.xy.common.xysdk.util.ResourceUtils;

/**
 * One queued toast: its view (layout xyyou_toast, text in tv_content) and where it shows.
 */
public class ToastHandle {
    public Context context;
    private final View view;
    public int gravity;
    public int xOffset;
    public int yOffset;

    public ToastHandle(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "layout", "xyyou_toast"), null);
    }

    public View getView() {
        return view;
    }

    public ToastHandle setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    /**
     * Queues the toast; it shows once those queued before it have had their time.
     */
    public void show() {
        ToastManager.enqueue(this);
    }
}
