/*
 * Puts the configured view inside a DragLayout, adds it to the WindowManager with the builder's
 * size and position, and moves it by rewriting one shared LayoutParams and pushing it with
 * updateViewLayout. Drags and the settle animation both write params.x and params.y, and
 * isRightSide and the listeners read them back. Visibility joins two flags: hidden, set by
 * disappear and display, and filtered, recomputed on every activity resume from the builder's
 * filter. The constructor registers lifecycle callbacks on the Application and adds the view, and
 * destroy must run to undo both.
 */
package com.ys.floatingitem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The floating item's window. A drag moves it; when the drag ends it settles on the nearer edge
 * (move type 3), then the side and location listeners hear where it is.
 */
public class FloatWindow {
    private final FloatingItem.Builder config;
    private final WindowManager windowManager;
    /**
     * One params object is reused for every update; its x and y are offsets from the top-left
     * corner of the screen.
     */
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final DragLayout root;
    private final Application application;
    private boolean hidden;
    /**
     * Follows whichever activity resumed last, because the callbacks see every activity of the
     * app.
     */
    private boolean filtered;

    /**
     * Only onActivityResumed acts; the other callbacks are empty.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            filtered = isFiltered(activity);
            updateVisibility();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    FloatWindow(FloatingItem.Builder config) {
        this.config = config;
        Context context = config.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The overlay type is chosen only when desktopShow is set and the device runs API 26 or
        // higher; in every other case the window is TYPE_APPLICATION.
        params.type = config.desktopShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the window below, and NOT_TOUCH_MODAL passes touches
        // outside the item to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // TOP|START makes x and y offsets from the top-left corner, which isRightSide and the edge
        // target in settle both rely on.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = config.width;
        params.height = config.height;
        params.x = config.x;
        params.y = config.y;

        root = new DragLayout(context);
        root.addView(config.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickListener(config.view);
        if (config.standbyView != null) {
            config.standbyView.setOnClickListener(config.clickListener);
        }

        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycle);
        // With a non-activity context, filtered starts false until the first activity resume
        // recomputes it.
        filtered = context instanceof Activity && isFiltered((Activity) context);
        windowManager.addView(root, params);
        updateVisibility();
        // Only the starting side is reported here; the location listener first hears from
        // notifyRest.
        if (config.sideListener != null) {
            config.sideListener.onChangeSide(config.view, isRightSide());
        }
    }

    /**
     * The click listener goes to the view itself and to each child that has an id.
     */
    private void setClickListener(View view) {
        if (config.clickListener == null) {
            return;
        }
        if (!(view instanceof ViewGroup)) {
            view.setOnClickListener(config.clickListener);
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children with an id get the listener; the group itself and deeper
            // descendants get none.
            if (group.getChildAt(i).getId() != View.NO_ID) {
                group.getChildAt(i).setOnClickListener(config.clickListener);
            }
        }
    }

    private boolean isFiltered(Activity activity) {
        boolean listed = config.filter != null && config.filter.contains(activity.getClass());
        // A listed activity gives true when show differs from listed. With setFilter(false, A) and
        // A in front, false != true gives true, so the item hides; with another activity in front,
        // false != false gives false, so it shows.
        return config.showOnFiltered != listed;
    }

    private void updateVisibility() {
        // Either flag hides the item, and GONE leaves it no space in the layout.
        root.setVisibility(hidden || filtered ? View.GONE : View.VISIBLE);
    }

    private boolean isRightSide() {
        // Compares the item's centre with half the screen width: on a 1080 px screen an item 100
        // wide at x 500 gives 1100 > 1080, so it counts as right (centre 550 > 540).
        return params.x * 2 + params.width > Util.getScreenWidth(config.context);
    }

    public View getView() {
        return config.view;
    }

    public int getX() {
        return params.x;
    }

    public int getY() {
        return params.y;
    }

    /**
     * The whole params object is pushed and y stays as it is; updateViewLayout throws when root is
     * no longer attached, so callers that may outlive the window check getParent first.
     */
    public void updateX(int x) {
        params.x = x;
        windowManager.updateViewLayout(root, params);
    }

    private void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(root, params);
    }

    public void disappear() {
        hidden = true;
        updateVisibility();
    }

    public void display() {
        hidden = false;
        updateVisibility();
    }

    /**
     * Package-private and reached through FloatingItem.destroy; the view is removed only while it
     * is still attached, so a second call does not throw.
     */
    void destroy() {
        application.unregisterActivityLifecycleCallbacks(lifecycle);
        if (root.getParent() != null) {
            windowManager.removeViewImmediate(root);
        }
    }

    /**
     * Tells the listeners where the item rests; with move type 3 it first glides to the nearer
     * edge.
     */
    private void settle() {
        // Any type other than 3 reports the drop point at once, with no animation.
        if (config.moveType != 3) {
            notifyRest();
            return;
        }
        // The right edge target puts the item flush with the screen edge: 1080 - 100 = 980; the
        // left target is 0.
        int target = isRightSide() ? Util.getScreenWidth(config.context) - params.width : 0;
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target);
        animator.setDuration(config.moveDuration);
        if (config.moveInterpolator != null) {
            animator.setInterpolator(config.moveInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The window may be destroyed while the animation runs; this skips the update,
                // which would otherwise throw.
                if (root.getParent() != null) {
                    updateX((Integer) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are not told when the window was removed before the glide ended.
                if (root.getParent() != null) {
                    notifyRest();
                }
            }
        });
        animator.start();
    }

    /**
     * Side first, then location, both read from params after the last move.
     */
    private void notifyRest() {
        if (config.sideListener != null) {
            config.sideListener.onChangeSide(config.view, isRightSide());
        }
        if (config.locationListener != null) {
            config.locationListener.onLocationChanged(params.x, params.y);
        }
    }

    /**
     * Lets taps through to the item's views and takes over once a touch moves past the touch
     * slop.
     */
    private class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        /**
         * The window position at ACTION_DOWN; each move adds the finger's total offset to it
         * instead of adding step by step.
         */
        private int startY;
        private boolean dragging;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the window itself moves, so
                    // coordinates relative to the view would shift under the finger.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Becomes true once either axis passes the slop; with a slop of 16, a 10 px
                    // move stays a tap and a 20 px move becomes a drag. Returning true takes the
                    // gesture away from the children, so a child's click is only cancelled after a
                    // real drag.
                    dragging = Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN arrives here when no child took it; it reuses the intercept logic to
                    // record the start position, and returning true keeps the rest of the gesture
                    // coming here.
                    onInterceptTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Moves that reach here count as a drag at once, with no slop check.
                    dragging = true;
                    // For startX 200, a down at raw x 300 and a finger now at 340, x becomes 240.
                    moveTo(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A touch that never moved does nothing on UP, so only a real drag triggers
                    // settle.
                    if (dragging) {
                        dragging = false;
                        moveTo(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY));
                        settle();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
