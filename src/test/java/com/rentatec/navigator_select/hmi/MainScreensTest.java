/*
 * Walks the screens a registered user sees first. The first test follows the start screen to the
 * main menu. It collects the text of every visible TextView there and looks for the destination
 * entry, then opens the map screen and checks the scale bar text. The second test starts the main
 * menu the way the home widget does, with the start_home action. It follows that action through
 * the start screen and back. Once a Home bookmark is saved, the menu opened from that intent
 * starts the destination overview with the take-me-home action.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.util.BookmarkWriter;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.standin.Registration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A registered start goes on to the main menu, and the map screen opens over the loaded kernel. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @After
    public void refuseAgain() throws Exception {
        // Resets the static Registration switch that both tests turn on, so later tests start with
        // it off.
        Registration.accept(false);
    }

    /**
     * Walks the tree depth first, in child order, and appends to found, returning that same list.
     * For example, a title and a button label come out in layout order.
     */
    private static List<String> texts(View view, List<String> found) {
        // Only the view's own visibility is checked, so a VISIBLE TextView inside a GONE parent is
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void mainMenuThenMapOpen() throws Exception {
        Registration.accept(true);
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        Intent next = StartScreenTest.nextStarted(start);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        // Idling runs what the menu posted during setup before its state and texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());
        List<String> menuTexts = texts(menu.getWindow().getDecorView(), new ArrayList<String>());
        // The whole list is the assertion message, so a failure shows every text that was found.
        assertTrue(menuTexts.toString(), menuTexts.contains("Enter destination"));

        // The map screen is built without an intent, after the menu, so the app state left by the
        // registered start is already in place.
        ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> mapTexts = texts(map.getWindow().getDecorView(), new ArrayList<String>());
        assertFalse(map.isFinishing());
        // the scale bar at the kernel's 1 m a pixel
        assertTrue(mapTexts.toString(), mapTexts.contains("64 m"));
    }

    @Test
    public void widgetHomeBeforeTheKernelEndsOnTheHomeOverview() throws Exception {
        Registration.accept(true);
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        // the main menu as the widget starts it, before the kernel has loaded: it hands on to the start
        Intent widget = new Intent(app, MainMenuActivity.class).setAction("com.rentatec.action.start_home");
        // Only create() and start() run, not setup(), so the intent the menu starts while the
        // kernel is still unloaded can be read at once. It is then stopped and destroyed so it
        // does not live on beside the menu built below.
        ActivityController<MainMenuActivity> early = Robolectric.buildActivity(MainMenuActivity.class, widget).create().start();
        Intent start = shadowOf(early.get()).getNextStartedActivity();
        early.stop().destroy();
        // The start screen is built from the intent the menu started, and its own next intent is
        // the target; the widget's action must survive both hops.
        Intent target = StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, start).setup().get());
        assertEquals("com.rentatec.action.start_home", target.getAction());

        // The bookmark is saved before the second menu is built, at the location the app finds for
        // those coordinates (longitude first), so the take-me-home path finds a home.
        new BookmarkWriter(app, app.findLocation(new NK_Coordinates(13.3777f, 52.5163f)), "Home", 1).save();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, target).setup().get();
        Intent home = FoursquarePlacesTest.next(menu);
        assertEquals(DestinationOverviewActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("android.intent.action.rentatec.TAKE_ME_HOME", home.getAction());
    }
}
