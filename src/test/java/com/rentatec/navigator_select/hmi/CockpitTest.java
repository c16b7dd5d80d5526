/*
 * Drives a registered start through to the main menu's map, picks the cockpit item on the map
 * fragment and builds the cockpit activity that this starts. It then checks that each tap on the
 * right switch moves the shared screen mode on and shows that mode's view, coming back to the
 * artificial horizon after four taps. The registration that the shared start helper turns on is
 * withdrawn after each test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.statistics.StatisticsState;
import com.rentatec.navigator_select.util.statistics.StatisticsState.ScreenMode;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The map menu's "Cockpit" opens the cockpit, whose "<" and ">" cycle its four screens. */
@RunWith(RobolectricTestRunner.class)
public class CockpitTest {

    @After
    public void refuseAgain() throws Exception {
        // Undoes the acceptance that GpsPositionTest.mapScreen turns on, so a later test does not
        // begin registered.
        Registration.accept(false);
    }

    /** The cockpit, opened from the main menu's map as its menu item does. */
    static ShowMapActivity cockpit() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        // On the plain map the right switch is hidden, which sets the baseline for the cockpit's
        // visible switch checked below.
        assertEquals(View.GONE, menu.findViewById(R.id.switch_right).getVisibility());
        // The item is handed straight to the map fragment found by its tag, which then starts the
        // cockpit screen.
        menu.getSupportFragmentManager().findFragmentByTag("fragment_tag_map").onOptionsItemSelected(new RoboMenuItem(R.id.menu_cockpit));
        // Robolectric only records started activities, so the recorded intent is built into the
        // cockpit by hand on the next line.
        Intent started = shadowOf(menu).getNextStartedActivity();
        ShowMapActivity cockpit = Robolectric.buildActivity(ShowMapActivity.class, started).setup().get();
        // Runs the cockpit's posted work before the caller inspects its views.
        shadowOf(Looper.getMainLooper()).idle();
        return cockpit;
    }

    @Test
    public void cockpitCyclesItsFourModes() throws Exception {
        ShowMapActivity cockpit = cockpit();
        View next = cockpit.findViewById(R.id.switch_right);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The cockpit opens on the artificial horizon; in the arrays below, index i pairs the mode
        // expected after tap i+1 with the view that must then be visible.
        assertEquals(ScreenMode.ARTIFICIAL_HORIZON, StatisticsState.mode);
        int[] screens = { R.id.pwtOffRoad, R.id.pwtStatistics, R.id.pwt_map_view, R.id.pwtAh };
        ScreenMode[] modes = { ScreenMode.OFF_ROAD, ScreenMode.STATISTICS, ScreenMode.MAP_VIEW, ScreenMode.ARTIFICIAL_HORIZON };
        // Four taps give OFF_ROAD, STATISTICS, MAP_VIEW and then ARTIFICIAL_HORIZON again, so the
        // last step proves that the cycle wraps around.
        for (int i = 0; i < modes.length; i++) {
            next.performClick();
            assertEquals(modes[i], StatisticsState.mode);
            assertEquals(View.VISIBLE, cockpit.findViewById(screens[i]).getVisibility());
        }
    }
}
