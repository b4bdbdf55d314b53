/*
 * Gives a LinearLayout the same per-child reveal hook: a ViewRevealManager may change the canvas
 * before each child draws. A save and restore around every child keeps that change local to that
 * child. The manager can be replaced but must not be null.
 */
package com.ys.fluctuation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ys.fluctuation.anim.RevealViewGroup;
import com.ys.fluctuation.anim.ViewRevealManager;

public class RevealLinearLayout extends LinearLayout implements RevealViewGroup {

    private ViewRevealManager manager = new ViewRevealManager();

    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            canvas.save();
            // The transform's return value is dropped, so the draw result is only what the normal
            // child draw reports.
            manager.transform(canvas, child);
            return super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restore();
        }
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return manager;
    }

    @Override
    public void setViewRevealManager(ViewRevealManager manager) {
        // A null manager would cause drawChild to throw on the next frame, so it is refused here.
        if (manager == null)
            throw new NullPointerException("ViewRevealManager is null");
        this.manager = manager;
    }
}
