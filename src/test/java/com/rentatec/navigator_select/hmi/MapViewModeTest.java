/*
 * Writes map_display_mode as "0" and then "1" into the default preferences, and reads the kernel
 * view's perspective angle after each commit. The main looper is not idled between a commit and
 * its check, so the test relies on the preference change reaching the kernel during commit().
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map settings' view mode: 3D inclines the kernel's view, 2D looks straight down. */
@RunWith(RobolectricTestRunner.class)
public class MapViewModeTest {

    @After
    public void refuseAgain() throws Exception {
        // Resets the static Registration switch so later tests start with it off.
        Registration.accept(false);
    }

    @Test
    public void displayModeChoiceReachesTheKernelView() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        NK_IViewControl view = ((NaviApp) menu.getApplication()).getKernel().getDrawingEngine().getViewControl();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(menu);
        preferences.edit().putString("map_display_mode", "0").commit();
        // A positive angle is all that is required for "0"; for "1" the angle must be exactly 0,
        // with no tolerance.
        assertTrue(view.getPerspectiveAngle() > 0);
        preferences.edit().putString("map_display_mode", "1").commit();
        assertEquals(0f, view.getPerspectiveAngle(), 0f);
    }

}
