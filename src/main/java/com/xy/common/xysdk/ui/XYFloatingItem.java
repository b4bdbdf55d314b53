/*
 * Shows a draggable floating button for the SDK and switches it between a plain icon and a wider
 * VIP layout with animated tip images. create runs checkVip, which rebuilds the button at once
 * from the cached VIP flag and also asks the account service for the user's current status,
 * rebuilding again if the reply confirms VIP. showFloatingItem picks the view and size from the
 * VIP state and the static flags disabled and vipTipsHidden. It places the button from a position
 * kept in shared preferences, which the location listener updates after each move. Tapping close
 * on the tips animates them away, saves an adjusted position and recreates the button in its
 * compact form.
 */
package com.xy.common.xysdk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xy.common.xysdk.api.AccountApi;
import com.xy.common.xysdk.data.Vip;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.ys.floatingitem.FloatWindow;
import com.ys.floatingitem.FloatingItem;
import com.ys.floatingitem.OnChangeSideListener;
import com.ys.floatingitem.OnLocationChangeListener;
import com.ys.floatingitem.Util;
import com.ys.fluctuation.anim.ActivityAnimationHelper;

import rx.Subscriber;

public class XYFloatingItem {
    /**
     * Preferences file and keys for the saved button position, read by getLastLocation and written
     * by setLastLocation.
     */
    public static final String SP_NAME_FLOATING = "floating_item";
    public static final String SP_KEY_FLOATING_X = "floating_x";
    public static final String SP_KEY_FLOATING_Y = "floating_y";

    /**
     * When true, showFloatingItem always builds the plain icon, and side changes skip the VIP
     * relayout.
     */
    protected static boolean disabled = false;
    /**
     * Starts equal to disabled, so false here, and becomes true when the tips are closed; nothing
     * in this class sets it back to false. It picks the 55dp compact size over 236x85dp and hides
     * the tips and close button in createVipLayout.
     */
    private static boolean vipTipsHidden = disabled;

    private static Intent createFloatActivityIntent(Context context) {
        return new Intent(context, FloatActivity.class);
    }

    /**
     * The refresh at the end always runs, so the button first appears from the cached isVip flag.
     * A successful reply that says VIP rebuilds and displays it again. A reply that says not VIP
     * only updates the flag, and the next refresh applies it.
     */
    protected static void checkVip(Activity activity) {
        // dialogShowing works as a guard so only one VIP request is in flight. It is cleared when
        // the reply or an error arrives.
        if (!XYLoginCenter.instance().dialogShowing && XYLoginCenter.instance().isLogined()) {
            XYLoginCenter.instance().dialogShowing = true;
            RxLoader.asyncNetworkSubscribe(NetworkCenter.instance().createService(AccountApi.class)
                            .getVipStatus(XYLoginCenter.instance().getLoginUser().id, XYPayCenter.instance().gameId),
                    new Subscriber<XYCommonResp<Vip>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // String.valueOf turns a null message into the text "null" rather than
                            // passing null to the logger.
                            Log.e("checkVip", String.valueOf(e.getMessage()));
                            XYLoginCenter.instance().dialogShowing = false;
                            if (activity != null) {
                                ToastUtils.showNetworkError(activity);
                            }
                        }

                        @Override
                        public void onNext(XYCommonResp<Vip> resp) {
                            if (resp.isSuccess()) {
                                XYLoginCenter.instance().dialogShowing = false;
                                // Stores the fresh flag on the login user, because
                                // showFloatingItem reads it from there rather than from the reply.
                                XYLoginCenter.instance().getLoginUser().isVip = resp.result.isVip;
                                if (XYLoginCenter.instance().getLoginUser().isVip()) {
                                    refresh(activity);
                                    // display runs after the rebuild so the newly built window is
                                    // shown.
                                    display();
                                }
                            } else {
                                // A failed reply only releases the guard and keeps the previous
                                // VIP flag.
                                XYLoginCenter.instance().dialogShowing = false;
                            }
                        }
                    });
        }
        // Runs even when the request is skipped because one is in flight or no user is logged in.
        refresh(activity);
    }

    /**
     * vip is captured once as a final value, so the side listener keeps the state from when this
     * window was built, even if the login user's flag changes later.
     */
    protected static void showFloatingItem(Context context, View.OnClickListener clickListener) {
        final boolean vip = XYLoginCenter.instance().isLogined() && XYLoginCenter.instance().getLoginUser().isVip();
        View view = null;
        View standByView = null;
        int width;
        int height;
        // For the plain icon, one ImageView is both the content and the standby view.
        if (!vip || disabled) {
            view = createDefaultView(context);
            width = DensityUtils.dp2px(context, 50);
            height = DensityUtils.dp2px(context, 50);
            standByView = view;
        } else {
            // In the VIP layout only the inner icon acts as the standby view.
            view = createVipLayout(context);
            standByView = view.findViewById(ResourceUtils.getResId(context, "id",
                    "xyyou_floatingItem"));

            // The expanded size is 236x85dp, enough for the 233x80dp tips image plus the icon that
            // overlaps it. The compact size is the 55dp icon alone.
            width = DensityUtils.dp2px(context, vipTipsHidden? 55 : 236);
            height = DensityUtils.dp2px(context, vipTipsHidden ? 55 : 85);
        }

        FloatingItem.Builder builder = FloatingItem.with(context).setView(view)
                .setStandbyView(standByView)
                .setWidth(width).setHeight(height)
                .setMoveType(3)
                .setMoveStyle(500, new BounceInterpolator())
                .setFilter(false, XYLoginActivity.class, XYLoginDialogActivity.class, FloatActivity.class)
                .setDesktopShow(false)
                .setRightSideListener(new OnChangeSideListener() {
                    @Override
                    public void onChangeSide(View view, boolean isRightSide) {
                        // The plain icon has none of the child views that layoutForSide looks up,
                        // so it is skipped there.
                        if (!vip || disabled) {
                            return;
                        }
                        layoutForSide(context, view, isRightSide);
                    }
                })
                .setLocationChangeListener(new OnLocationChangeListener() {
                    @Override
                    public void onLocationChanged(int x, int y) {
                        setLastLocation(context, x, y);
                    }
                })
                .setClickListener(clickListener);

        int[] location = getLastLocation(context);
        // The -1 pair is the sentinel from getLastLocation for nothing saved or a null context, so
        // the library's default placement is used.
        if (location[0] < 0 && location[1] < 0) {
            builder.setX(0, 0.0f).setY(1, 0.3f);
        } else {
            int screenWidth = Util.getScreenWidth(context);
            // The test holds when the button's centre lies right of the screen's centre. For
            // example, at 1080 px wide and 3x density the width is 708 px, and a saved x of 300
            // gives 600+708 > 1080, so x snaps to 372 on the right edge.
            if (location[0] * 2 + width > screenWidth && vip) {
                int margin = DensityUtils.dp2px(context, 30);
                builder.setX(screenWidth - width)
                        .setY(vipTipsHidden ? location[1] : location[1] - margin);
            } else {
                // The plain icon, or a VIP button on the left half, goes back to its saved
                // coordinates unchanged.
                builder.setX(location[0]).setY(location[1]);
            }

        }

        builder.build();
    }

    private static View createDefaultView(Context context) {
        ImageView iv = new ImageView(context);
        // Using the same id as the VIP icon lets onItemClick treat taps on either one the same
        // way.
        iv.setId(ResourceUtils.getResId(context, "id", "xyyou_floatingItem"));
        iv.setImageResource(ResourceUtils.getResId(context, "drawable", "xyyou_floating_xy"));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return iv;
    }

    protected static void refresh(final Activity activity) {
        // The old window is destroyed first, so only one floating button exists, and the new click
        // listener is bound to the given activity.
        destroy();
        showFloatingItem(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(activity, v);
            }
        });
    }

    /**
     * View ids are looked up by resource name on every tap, so the layout and the code must use
     * the same names.
     */
    private static void onItemClick(Activity activity, View v) {
        int id = v.getId();
        int floatingItemId = ResourceUtils.getResId(activity, "id", "xyyou_floatingItem");
        int vipTipsId = ResourceUtils.getResId(activity, "id", "xyyou_vipTips");
        int vipTipsMarkId = ResourceUtils.getResId(activity, "id", "xyyou_vipTipsMark");
        int vipTipsCloseId = ResourceUtils.getResId(activity, "id", "xyyou_vipTipsClose");
        // The icon, the tips image and the mark all open FloatActivity, with the transition
        // starting from the tapped view.
        if (id == floatingItemId || id == vipTipsId || id == vipTipsMarkId) {
            ActivityAnimationHelper.startActivity(activity, createFloatActivityIntent(activity), v);
        }
        // 隐藏vip tips
        else if (id == vipTipsCloseId) {
            final FloatWindow floatWindow = get();
            final View floatView = floatWindow.getView();
            View ivFloatingItem = floatView.findViewById(floatingItemId);
            // The tag comes from layoutForSide, where 1 means right side. A missing tag, as before
            // the first side change, counts as left.
            final boolean isRightSide = ivFloatingItem.getTag() != null && (int) ivFloatingItem.getTag() == 1;
            final View vipTips = floatView.findViewById(vipTipsId);
            final View vipTipsMark = floatView.findViewById(vipTipsMarkId);
            // The pivot sits on the tips' edge next to the icon, so they shrink toward the icon.
            vipTips.setPivotX(isRightSide ? vipTips.getWidth() : 0);
            vipTips.setPivotY(vipTips.getHeight() / 2);
            vipTipsMark.setPivotX(vipTipsMark.getWidth() / 2);
            vipTipsMark.setPivotY(vipTipsMark.getHeight() / 2);
            // The mark becomes visible first so its 0-to-1 scale and fade can be seen.
            vipTipsMark.setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(vipTips, View.SCALE_X, 0);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(vipTips, View.SCALE_Y, 0);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(vipTips, View.ALPHA, 0);

            ObjectAnimator animator4 = ObjectAnimator.ofFloat(vipTipsMark, View.SCALE_X, 0, 1);
            ObjectAnimator animator5 = ObjectAnimator.ofFloat(vipTipsMark, View.SCALE_Y, 0, 1);
            ObjectAnimator animator6 = ObjectAnimator.ofFloat(vipTipsMark, View.ALPHA, 0, 1);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(500);
            set.setInterpolator(new BounceInterpolator());
            set.playTogether(animator1, animator2, animator3, animator4, animator5, animator6);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The close button is hidden as the animation starts, so it can't be tapped
                    // again while the tips collapse.
                    floatView.findViewById(vipTipsCloseId).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    vipTips.setVisibility(View.GONE);
                    int width = DensityUtils.dp2px(activity, 55);
                    int screenWidth = Util.getScreenWidth(activity);
                    // On a 1080 px screen at 3x density, 55dp is 165 px, so newX is 915. This
                    // keeps the compact button flush with the right edge.
                    int newX = screenWidth - width;
                    if (isRightSide) {
                        floatWindow.updateX(newX);
                    }
                    int margin = DensityUtils.dp2px(activity, 30);
                    // Saving y plus 30dp is undone by the subtraction in showFloatingItem when the
                    // tips are shown again. create then goes through checkVip, which rebuilds the
                    // button in its compact size.
                    setLastLocation(activity, floatWindow.getX(), floatWindow.getY() + margin);
                    destroy();
                    create(activity);
                    display();
                }
            });
            set.start();

            // Set as soon as the animation starts, so anything built before it ends already uses
            // the compact state.
            vipTipsHidden = true;
        }
    }

    /**
     * Mirrors the VIP layout for the side the button is on. In addRule, 0 clears a rule and -1
     * equals RelativeLayout.TRUE.
     */
    private static void layoutForSide(Context context, View view, boolean isRightSide) {
        int floatingItemId = ResourceUtils.getResId(context, "id", "xyyou_floatingItem");
        int vipTipsId = ResourceUtils.getResId(context, "id", "xyyou_vipTips");
        ImageView ivVipTips;
        ImageView ivFloatingItem = (ImageView) view.findViewById(floatingItemId);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFloatingItem.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isRightSide ? 0 : -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, isRightSide ? -1 : 0);
        ivFloatingItem.setLayoutParams(params);
        // onItemClick reads this tag later to tell which side the button is on.
        ivFloatingItem.setTag(isRightSide ? 1 : 0);

        ivVipTips = (ImageView) view.findViewById(vipTipsId);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivVipTips.getLayoutParams();
        // Places the tips on the side of the icon facing the screen, overlapping it by 15dp.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, isRightSide ? 0 : floatingItemId);
        layoutParams.addRule(RelativeLayout.LEFT_OF, !isRightSide ? 0 : floatingItemId);
        int margin = DensityUtils.dp2px(context, 15);
        layoutParams.leftMargin = isRightSide ? 0 : -margin;
        layoutParams.rightMargin = isRightSide ? -margin : 0;
        ivVipTips.setLayoutParams(layoutParams);

        // The GIF is chosen for the side. An empty URL leaves the image that was already loaded.
        final String url = isRightSide ? XYPayCenter.instance().config.vipRight: XYPayCenter.instance().config.vipLeft;
        if (!TextUtils.isEmpty(url)) {
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(context).asGif().load(url).apply(options).into(ivVipTips);
        }

        int vipMarkId = ResourceUtils.getResId(context, "id", "xyyou_vipTipsMark");
        ivVipTips = (ImageView) view.findViewById(vipMarkId);
        layoutParams = (RelativeLayout.LayoutParams) ivVipTips.getLayoutParams();
        // Pins the mark to the icon's outer top corner, pushed 5dp past that edge.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, isRightSide ? 0 : floatingItemId);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, !isRightSide ? 0 : floatingItemId);
        layoutParams.rightMargin = isRightSide ? 0 : -DensityUtils.dp2px(context, 5);
        layoutParams.leftMargin = isRightSide ? -DensityUtils.dp2px(context, 5) : 0;
        ivVipTips.setLayoutParams(layoutParams);

        final String urlX = isRightSide ? XYPayCenter.instance().config.vipXRight: XYPayCenter.instance().config.vipXLeft;
        if (!TextUtils.isEmpty(urlX)) {
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(context).asGif().load(urlX).apply(options).into(ivVipTips);
        }

        int closeId = ResourceUtils.getResId(context, "id", "xyyou_vipTipsClose");
        View vipTipsClose = view.findViewById(closeId);
        layoutParams = (RelativeLayout.LayoutParams) vipTipsClose.getLayoutParams();
        // Lines up the close button with the tips' outer edge, whichever side the tips are on.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, isRightSide ? 0 : vipTipsId);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, !isRightSide ? 0 : vipTipsId);
        vipTipsClose.setLayoutParams(layoutParams);
    }

    /**
     * Builds the left-side form of the VIP layout, and layoutForSide later mirrors it for the
     * right side. The tips and the mark are each inserted just after the icon, so the mark ends up
     * before the tips in child order and is drawn beneath them.
     */
    private static View createVipLayout(Context context) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtils.getResId(context, "layout", "xyyou_floating_item_with_vip"), null);
        int floatingItemId = ResourceUtils.getResId(context, "id", "xyyou_floatingItem");
        int fixIndex = view.indexOfChild(view.findViewById(floatingItemId)) + 1;

        ImageView iv = new ImageView(context);
        iv.setId(ResourceUtils.getResId(context, "id", "xyyou_vipTips"));
        iv.setClickable(true);
        iv.setFocusable(true);
        final String url = XYPayCenter.instance().config.vipLeft;
        boolean empty = TextUtils.isEmpty(url);
        if (!empty) {
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(context).asGif().load(url).apply(options).into(iv);
        }
        // The tips stay hidden when there is no image URL or after the user has closed them.
        iv.setVisibility(empty || vipTipsHidden ? View.GONE : View.VISIBLE);
        view.addView(iv, fixIndex);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(context, 233);
        layoutParams.height = DensityUtils.dp2px(context, 80);
        layoutParams.leftMargin = -DensityUtils.dp2px(context, 15);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, floatingItemId);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        iv.setLayoutParams(layoutParams);

        iv = new ImageView(context);
        iv.setId(ResourceUtils.getResId(context, "id", "xyyou_vipTipsMark"));
        iv.setClickable(true);
        iv.setFocusable(true);
        final String urlX = XYPayCenter.instance().config.vipXLeft;
        boolean emptyX = TextUtils.isEmpty(urlX);
        if (!emptyX) {
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(context).asGif().load(urlX).apply(options).into(iv);
        }
        // The mark shows in place of the tips when they are absent or closed. Otherwise it is
        // INVISIBLE, so it keeps its place for the close animation to scale it in.
        iv.setVisibility(emptyX || vipTipsHidden ? View.VISIBLE : View.INVISIBLE);
        view.addView(iv, fixIndex);
        layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(context, 29);
        layoutParams.height = DensityUtils.dp2px(context, 29);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, floatingItemId);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, floatingItemId);
        layoutParams.rightMargin = -DensityUtils.dp2px(context, 5);
        layoutParams.topMargin = -DensityUtils.dp2px(context, 5);
        iv.setLayoutParams(layoutParams);

        view.findViewById(ResourceUtils.getResId(context, "id", "xyyou_vipTipsClose"))
                .setVisibility(vipTipsHidden ? View.GONE : View.VISIBLE);

        // Caches the right-side GIF ahead of time, so a move to the right edge can show it without
        // waiting.
        Glide.with(context).asGif().load(XYPayCenter.instance().config.vipRight)
                .apply(new RequestOptions().fitCenter()).preload();

        return view;
    }

    public static void create(Activity activity) {
        // Every creation goes through the VIP check, which also performs the first build.
        checkVip(activity);
    }

    public static void destroy() {
        // Each of these helpers does nothing when the library has no current window.
        if (get() != null) {
            FloatingItem.destroy();
        }
    }

    public static void disappear() {
        if (get() != null) {
            get().disappear();
        }
    }

    public static void display() {
        if (get() != null) {
            get().display();
        }
    }

    public static FloatWindow get() {
        return FloatingItem.get();
    }

    public static int[] getLastLocation(Context context) {
        if (context == null) {
            // The -1 pair is the "no saved position" sentinel that showFloatingItem checks for.
            return new int[]{-1, -1};
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING, Context.MODE_PRIVATE);

        return new int[] {sp.getInt(SP_KEY_FLOATING_X, -1), sp.getInt(SP_KEY_FLOATING_Y, -1)};
    }

    public static void setLastLocation(Context context, int x, int y) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME_FLOATING, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(SP_KEY_FLOATING_X, x);
        editor.putInt(SP_KEY_FLOATING_Y, y);
        // apply writes in the background, so this call returns without waiting on storage on every
        // location update.
        editor.apply();
    }
}
