package com.ys.fluctuation.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the circle of each child being revealed and clips the child to it when it is drawn.
 */
public class ViewRevealManager {
    private final Map<View, float[]> circles = new HashMap<>();
    private final Path path = new Path();

    /**
     * An animator that grows the circle around (centerX, centerY), in the child's coordinates,
     * from startRadius to endRadius; the child is drawn whole again when it ends.
     */
    public Animator createAnimator(final View child, int centerX, int centerY, float startRadius, float endRadius) {
        final float[] circle = {centerX, centerY, startRadius};
        ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circle[2] = (Float) animation.getAnimatedValue();
                child.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                circles.put(child, circle);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circles.remove(child);
                child.invalidate();
            }
        });
        return animator;
    }

    /**
     * Clips the canvas to the child's circle; false, with the canvas untouched, when the child is
     * not being revealed.
     */
    public boolean transform(Canvas canvas, View child) {
        float[] circle = circles.get(child);
        if (circle == null) {
            return false;
        }
        path.reset();
        path.addCircle(child.getLeft() + circle[0], child.getTop() + circle[1], circle[2], Path.Direction.CW);
        canvas.clipPath(path);
        return true;
    }
}
