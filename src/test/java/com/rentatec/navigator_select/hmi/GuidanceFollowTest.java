package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.service.DummyForegroundService;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The overview and the guidance as GPS positions follow the route (a JVM of its own: the position stays). */
@RunWith(RobolectricTestRunner.class)
public class GuidanceFollowTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void overviewAndGuidanceFollowThePositionUntilArrival() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        byte[] station = app.targetBytesFor(app.findLocation(new NK_Coordinates(13.3695f, 52.52508f)));
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                new Intent(app, DestinationOverviewActivity.class).putExtra("location", station)).setup().get();
        assertEquals("1.1 km, 1 min", GpsPositionTest.awaitText((TextView) overview.findViewById(R.id.destination_route_summary), "1.1 km, 1 min"));

        shadowOf(app).clearStartedServices();
        overview.findViewById(R.id.start_navigation).performClick();
        NavigationActivity guidance = Robolectric.buildActivity(NavigationActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        TextView maneuver = (TextView) guidance.findViewById(R.id.navigation_maneuver);
        assertEquals("Destination ahead", GpsPositionTest.awaitText(maneuver, "Destination ahead"));
        assertEquals("1.1 km", ((TextView) guidance.findViewById(R.id.navigation_maneuver_distance)).getText().toString());
        assertTrue(((TextView) guidance.findViewById(R.id.info_field_text_primary)).getText().toString().matches("\\d+:\\d\\d"));
        assertEquals(DummyForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        GpsPositionTest.fix(52.5207, 13.3736, 10);
        TextView distance = (TextView) guidance.findViewById(R.id.navigation_maneuver_distance);
        assertEquals("561 m", GpsPositionTest.awaitText(distance, "561 m"));
        GpsPositionTest.fix(52.52508, 13.3695, 10);
        assertEquals(app.getString(R.string.TXT_GUIDANCE_ARRIVED), GpsPositionTest.awaitText(maneuver, app.getString(R.string.TXT_GUIDANCE_ARRIVED)));
        assertFalse(new DestinationStore(app).hasSavedDestinations());

        // arriving at home asks the main menu for the rating
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("location", station).putExtra("home", true)).setup().get();
        Intent rating = null;
        for (int i = 0; i < 500 && rating == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            rating = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(MainMenuActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("action_user_rating", rating.getAction());
    }
}
