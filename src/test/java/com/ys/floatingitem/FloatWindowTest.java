/*
 * Checks that the floating item's window hides while an activity in its filter list is in front,
 * shows again when the game activity resumes, and hides on disappear().
 */
package com.ys.floatingitem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * An empty activity that serves only as the class handed to setFilter.
     */
    public static class Filtered extends Activity {
    }

    /**
     * FloatingItem stays reachable through its static get(), so it is torn down after each test to
     * keep later tests from seeing it.
     */
    @After
    public void destroy() {
        FloatingItem.destroy();
    }

    @Test
    public void itemHidesWhileAFilteredActivityIsInFront() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        View item = new View(game.get());
        FloatingItem.with(game.get()).setView(item).setWidth(50).setHeight(50).setFilter(false, Filtered.class).build();
        // The item's parent is the root whose visibility the floating item switches.
        View root = (View) item.getParent();
        assertEquals(View.VISIBLE, root.getVisibility());

        ActivityController<Filtered> filtered = Robolectric.buildActivity(Filtered.class).setup();
        assertEquals(View.GONE, root.getVisibility());

        // Pausing the filtered activity and resuming the game is the order a device uses when the
        // user returns to the game.
        filtered.pause();
        game.resume();
        assertEquals(View.VISIBLE, root.getVisibility());
        FloatingItem.get().disappear();
        assertEquals(View.GONE, root.getVisibility());
    }
}
