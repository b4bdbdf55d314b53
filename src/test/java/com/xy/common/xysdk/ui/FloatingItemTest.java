/*
 * Exercises the floating item that sits over the game after login. The tests check that it is
 * removed while the pay dialog is on top and returns afterwards, and that creating it again asks
 * the server about VIP status again. They also check that VIP tips widen it and closing them
 * narrows it, that a drag snaps it to the right edge while keeping its vertical move, and that a
 * click opens the user centre with an account switch. Each test logs in first, then drives the
 * item through its root view.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xy.MainActivity;
import com.xy.common.xysdk.util.DensityUtils;
import com.ys.floatingitem.FloatingItem;
import com.ys.floatingitem.Util;

import host.Device;
import host.WithServer;

import org.junit.Test;

public class FloatingItemTest extends WithServer {

    /**
     * The item's own view sits inside a parent; that parent is the view whose layout params hold
     * the item's width, and it receives the touches.
     */
    private View root() {
        return (View) FloatingItem.get().getView().getParent();
    }

    /**
     * Builds an event with down time and event time both set to the current uptime and meta state
     * 0, dispatches it to the root, then recycles it to return the pooled event.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void itemShowsOnResumeAndGoesOnPause() {
        loggedIn("xytest01", "123456");
        assertTrue(root().isShown());

        // Only the opening of the pay dialog matters here; the thirteen string arguments are
        // placeholders passed through the game bridge.
        Device.call(device.gameBridge(), "allPay", "1", "r", "t", "c", "n", "o", "p", "6", "m", "cb", "e", "100001", "s");
        device.settle(500).top(XYPayDialogActivity.class);
        // The item's singleton is null while the pay dialog is on top and non-null again once back
        // returns to MainActivity.
        assertNull(FloatingItem.get());

        device.back();
        device.top(MainActivity.class);
        assertNotNull(FloatingItem.get());
    }

    @Test
    public void vipIsAskedAgainWhenTheItemIsCreatedAgain() {
        loggedIn("xytest01", "123456");
        // The request count is read before the item is created, so the assertion counts only the
        // one new VIP check.
        long checks = served("www.sdk.example/mgsdk/account/tan");

        XYFloatingItem.create(device.top());
        device.settle(300);
        assertEquals(checks + 1, served("www.sdk.example/mgsdk/account/tan"));
    }

    @Test
    public void vipAnswerShowsTipsAndClosingThemShrinksTheItem() {
        loggedIn("vipplayer", "123456");
        assertTrue(XYLoginCenter.instance().getLoginUser().isVip());
        assertTrue(device.view("xyyou_vipTips").isShown());
        // Widths are compared in pixels: with tips shown the root is 236 dp, and after closing
        // them it is 55 dp.
        assertEquals(DensityUtils.dp2px(device.app, 236), root().getLayoutParams().width);

        // The 800 ms settle lets the shrink finish before the widths are read.
        device.tap("xyyou_vipTipsClose").settle(800);

        assertEquals(DensityUtils.dp2px(device.app, 55), root().getLayoutParams().width);
        assertEquals(View.GONE, FloatingItem.get().getView().findViewById(
                device.app.getResources().getIdentifier("xyyou_vipTips", "id", "com.xy.h5game")).getVisibility());
    }

    @Test
    public void draggedItemSnapsToTheEdgeAndKeepsItsPlaceWhenRebuilt() {
        loggedIn("xytest01", "123456");
        int startY = FloatingItem.get().getY();
        // Down at (10,10) and a last move to (300,60) make a drag of 290 px right and 50 px down.
        // The y coordinate is expected to move by exactly 50, while x snaps to screen width minus
        // root width, which is the right edge.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 150, 40);
        touch(MotionEvent.ACTION_MOVE, 300, 60);
        touch(MotionEvent.ACTION_UP, 300, 60);
        device.settle(700);
        int right = Util.getScreenWidth(device.app) - root().getLayoutParams().width;
        assertEquals(right, FloatingItem.get().getX());
        assertEquals(startY + 50, FloatingItem.get().getY());

        // Refresh rebuilds the item, and the unchanged x and y show that its place survives the
        // rebuild.
        XYFloatingItem.refresh(device.top());
        assertEquals(right, FloatingItem.get().getX());
        assertEquals(startY + 50, FloatingItem.get().getY());
    }

    @Test
    public void clickOpensUserCentreWithTheAccountAndItsSwitch() {
        loggedIn("xytest01", "123456");
        device.tap("xyyou_floatingItem");

        assertEquals("xytest01", ((TextView) device.view("xyyou_floatAccount")).getText().toString());
        device.top(FloatActivity.class);
        // Tapping the switch-account label logs the user out and opens the login dialog, so the
        // login user becomes null.
        device.tap("切换账号");

        device.top(XYLoginDialogActivity.class);
        assertNull(XYLoginCenter.instance().getLoginUser());
    }
}
