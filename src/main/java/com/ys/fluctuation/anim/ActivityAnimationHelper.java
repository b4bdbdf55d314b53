package com.ys.fluctuation.anim;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens an activity with a circular reveal that grows from the view that was tapped.
 */
public class ActivityAnimationHelper {
    private static final String EXTRA_X = "reveal_center_x";
    private static final String EXTRA_Y = "reveal_center_y";

    /**
     * Starts the activity with the tapped view's centre, on screen, in its intent and without the
     * system transition; the new activity calls reveal.
     */
    public static void startActivity(Activity activity, Intent intent, View from) {
        int[] location = new int[2];
        from.getLocationOnScreen(location);
        intent.putExtra(EXTRA_X, location[0] + from.getWidth() / 2);
        intent.putExtra(EXTRA_Y, location[1] + from.getHeight() / 2);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reveals content, a child of a RevealViewGroup, from the centre its intent carries, once the
     * content has been laid out.
     */
    public static void reveal(final Activity activity, final View content) {
        final Intent intent = activity.getIntent();
        if (!intent.hasExtra(EXTRA_X) || !(content.getParent() instanceof RevealViewGroup)) {
            return;
        }
        content.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                int x = intent.getIntExtra(EXTRA_X, 0) - location[0];
                int y = intent.getIntExtra(EXTRA_Y, 0) - location[1];
                float radius = (float) Math.hypot(Math.max(x, content.getWidth() - x), Math.max(y, content.getHeight() - y));
                Animator animator = ((RevealViewGroup) content.getParent()).getViewRevealManager()
                        .createAnimator(content, x, y, 0, radius);
                animator.setDuration(400);
                animator.start();
            }
        });
    }
}
