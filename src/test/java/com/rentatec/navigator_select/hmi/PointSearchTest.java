/*
 * Checks reverse lookup on the application: findLocation turns coordinates at a known place into a
 * location with its street name and country code, and returns null for a point away from it. The
 * map screen is built through GpsPositionTest first, and registration is set back to refused after
 * each test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reverse geocoding through the kernel's point search. */
@RunWith(RobolectricTestRunner.class)
public class PointSearchTest {

    @After
    public void refuseAgain() throws Exception {
        // Puts registration back to refused after each test, so no acceptance carries over into
        // the next one.
        Registration.accept(false);
    }

    @Test
    public void pointSearchFindsThePlaceNearItsCoordinatesOnly() throws Exception {
        // Builds the map screen with GpsPositionTest's helper and takes its application; the cast
        // requires the application to be a NaviApp.
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();

        NK_ILocation found = app.findLocation(new NK_Coordinates(16.3734f, 48.2085f));
        assertEquals("Stephansplatz", found.getStreetName());
        assertEquals("AUT", found.getCountryCode());
        // This point lies a little east and north of the first one, and findLocation gives null
        // for it; a match therefore needs coordinates close to a known place.
        assertNull(app.findLocation(new NK_Coordinates(16.5f, 48.3f)));
    }
}
