/*
 * Applies a GPS fix through the shared helpers, then builds the GPS info screen and checks that
 * its text ends with the altitude and speed in their units; registration is withdrawn after the
 * test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;

import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GPS info screen shows the kernel's position with the units' names. */
@RunWith(RobolectricTestRunner.class)
public class GpsInfoActivityTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void altitudeAndSpeedShowTheirUnits() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        // The info screen is built only after the app has taken the fix, so the text reflects it.
        await(() -> app.getLastCoordinates() != null);

        GpsInfoActivity info = Robolectric.buildActivity(GpsInfoActivity.class).setup().get();
        String text = ((TextView) info.findViewById(R.id.gps_info_text)).getText().toString();
        // fix always sets altitude 34, and 10 m/s × 3.6 = 36 km/h.
        assertTrue(text, text.endsWith("\n34 m\n36 km/h"));
    }
}
