/*
 * Holds helpers shared by this package's tests and one test of its own: mapScreen brings a
 * registered start with location permission on to the main menu, fix hands a GPS location to the
 * location manager's listeners, and awaitText polls a view until it shows a text. The test
 * combines them to check that a fix appears on the map as a street name, a speed and the app's
 * last coordinates. Registration is withdrawn after the test, as the tests using these helpers
 * also do.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS fixes, as Android hands them to the app, become the kernel's position on the map. */
@RunWith(RobolectricTestRunner.class)
public class GpsPositionTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** A registered start on to the main menu (with its map), location permission granted. */
    static MainMenuActivity mapScreen() throws Exception {
        // Registration and permission are set before the start screen is built, and the next line
        // relies on that screen leading on to the main menu.
        Registration.accept(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        Intent next = StartScreenTest.nextStarted(start);
        // Built from the intent the start screen queued, so the menu gets the extras it was
        // started with.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        // Runs the menu's posted setup work before callers look for its views.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** A fix of the GPS provider, handed to the listeners of the location manager. */
    static void fix(double latitude, double longitude, float metersPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metersPerSecond);
        // Bearing, altitude 34 m and accuracy 5 m are the same for every fix, and the altitude is
        // what the GPS info screen shows as 34 m.
        location.setBearing(90);
        location.setAltitude(34);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location manager hands the fix to its registered listeners, and idling then runs the
        // work they post to the main thread.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the view shows the text (events come on their own thread). */
    static String awaitText(TextView view, String expected) throws InterruptedException {
        // Up to 500 polls about 10 ms apart; whatever the view shows at the end is returned, so
        // the caller's assertEquals reports the actual text.
        for (int i = 0; i < 500 && !expected.equals(view.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void fixShowsTheStreetAndSpeedOnTheMap() throws Exception {
        MainMenuActivity menu = mapScreen();
        // 10 m/s must appear as 10 × 3.6 = 36 km/h.
        fix(52.51627, 13.37770, 10);

        TextView street = (TextView) menu.findViewById(R.id.bottom_text);
        assertNotNull(street);
        assertEquals("Pariser Platz", awaitText(street, "Pariser Platz"));
        assertEquals("36 km/h", awaitText((TextView) menu.findViewById(R.id.speed_text), "36 km/h"));
        // Compared as floats with a tolerance of 1e-4.
        assertEquals(52.51627f, ((NaviApp) menu.getApplication()).getLastCoordinates().getLatitude(), 1e-4f);
    }
}
