package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the one floating item of the app, a small window over the current activity that can be
 * dragged and settles on the nearer screen edge.
 */
public class FloatingItem {
    private static FloatWindow window;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatWindow get() {
        return window;
    }

    public static void destroy() {
        if (window != null) {
            window.destroy();
            window = null;
        }
    }

    public static class Builder {
        final Context context;
        View view;
        View standbyView;
        int width;
        int height;
        int x;
        int y;
        int moveType;
        long moveDuration;
        TimeInterpolator moveInterpolator;
        boolean showOnFiltered = true;
        List<Class<?>> filter;
        boolean desktopShow;
        OnChangeSideListener sideListener;
        OnLocationChangeListener locationListener;
        View.OnClickListener clickListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * The part of the view that takes clicks when the whole item is one image.
         */
        public Builder setStandbyView(View standbyView) {
            this.standbyView = standbyView;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        /**
         * x as a share of the screen width (type 0) or height (type 1).
         */
        public Builder setX(int type, float ratio) {
            this.x = (int) (screenSize(type) * ratio);
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * y as a share of the screen width (type 0) or height (type 1).
         */
        public Builder setY(int type, float ratio) {
            this.y = (int) (screenSize(type) * ratio);
            return this;
        }

        private int screenSize(int type) {
            return type == 0 ? Util.getScreenWidth(context) : Util.getScreenHeight(context);
        }

        /**
         * 3 makes the item settle on the nearer edge when a drag ends; other types leave it where
         * it is dropped.
         */
        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        /**
         * With show false the item hides while one of these activities is in front; with show
         * true it shows only then.
         */
        public Builder setFilter(boolean show, Class<?>... activities) {
            this.showOnFiltered = show;
            this.filter = Arrays.asList(activities);
            return this;
        }

        /**
         * False keeps the item inside the app's own activities.
         */
        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public Builder setRightSideListener(OnChangeSideListener listener) {
            this.sideListener = listener;
            return this;
        }

        public Builder setLocationChangeListener(OnLocationChangeListener listener) {
            this.locationListener = listener;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * Replaces any item already built and shows the new one.
         */
        public void build() {
            FloatingItem.destroy();
            window = new FloatWindow(this);
        }
    }
}
