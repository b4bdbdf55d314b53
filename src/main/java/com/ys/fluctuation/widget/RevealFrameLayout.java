/*
 * Wraps a FrameLayout so a ViewRevealManager can alter the canvas just before each child is drawn.
 * Each child's draw runs inside its own canvas save and restore, so a transform applied for one
 * child never carries over to its siblings. The manager can be swapped at runtime but never set to
 * null.
 */
package com.ys.fluctuation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ys.fluctuation.anim.RevealViewGroup;
import com.ys.fluctuation.anim.ViewRevealManager;

public class RevealFrameLayout extends FrameLayout implements RevealViewGroup {

    private ViewRevealManager manager = new ViewRevealManager();

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = true;
        try {
            // Saving first lets the finally block undo the manager's transform even if drawing
            // throws.
            canvas.save();
            boolean child_tranformed = manager.transform(canvas, child);
            boolean super_ret = super.drawChild(canvas, child, drawingTime);
            // The result is true only when both the manager's transform and the normal child draw
            // returned true; either false makes it false.
            more &= child_tranformed;
            more &= super_ret;
        } finally {
            canvas.restore();
        }
        return more;
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return manager;
    }

    @Override
    public void setViewRevealManager(ViewRevealManager manager) {
        // Rejecting null keeps drawChild from failing later when it calls transform.
        if (manager == null)
            throw new NullPointerException("ViewRevealManager is null");
        this.manager = manager;
    }
}
