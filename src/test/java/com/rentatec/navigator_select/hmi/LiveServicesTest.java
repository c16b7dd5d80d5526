/*
 * Checks that the app sends live data to a local server and shows what the server answers. A
 * server is created over a temporary folder before each test, and its url is handed to NaviApp, so
 * the app's requests in the test go to it. One test sends ten GPS fixes with a car profile and
 * waits until the server holds ten FCD waypoints. The other reports a speed camera and checks that
 * the server stored it. It then switches the cameras on and checks that the same camera comes back
 * as a live one. Each test waits with await polling rather than fixed sleeps.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.safetycams.ReportSpeedCamActivity;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamItem;
import com.rentatec.navigator_select.util.ParcelableResult;
import com.rentatec.navigator_select.util.configFile.ConfigFileLoader;
import com.rentatec.nk.iface.NK_VehicleType;
import com.rentatec.nk.standin.Registration;
import com.rentatec.server.standin.ChromiumServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Floating car data and mobile speed cameras reach the server stand-in, and its answers come back. */
@RunWith(RobolectricTestRunner.class)
public class LiveServicesTest {

    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    private ChromiumServer server;
    private final NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The url is read back from the running server rather than built from the arguments, and
        // it is set before any test body runs.
        server = new ChromiumServer(0, content.getRoot());
        NaviApp.setChromiumUrl(server.url());
    }

    @After
    public void stopServer() throws Exception {
        // @After runs even when a test fails, so no server outlives its test; Registration is
        // turned off here too because the camera test turns it on.
        server.stop();
        Registration.accept(false);
    }

    @Test
    public void fcdSendsTheCollectedWaypoints() throws Exception {
        GpsPositionTest.mapScreen();
        // The config file must be loaded before the vehicle type is written below, since that
        // write is what starts the session the file configures.
        await(() -> ConfigFileLoader.loaded);
        // a car profile chosen: the FCD session of the config file starts
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("vehicle_type", String.valueOf(NK_VehicleType.VEHICLE_CAR.ordinal())).commit();
        // Ten fixes, each 0.001 degrees further north: i = 9 gives 52.509, which is why the last
        // waypoint must start with 52.50900.
        for (int i = 0; i < 10; i++) {
            final double latitude = 52.50 + i * 0.001;
            GpsPositionTest.fix(latitude, 13.37, 10);
            // Each fix is awaited until the app reports a latitude within 1e-4 of it, so the fixes
            // reach the app one at a time in order; latitude is a final copy so the lambda can use
            // it.
            await(() -> app.getLastCoordinates() != null && Math.abs(app.getLastCoordinates().getLatitude() - latitude) < 1e-4);
        }
        await(() -> server.fcdWaypoints.size() == 10);
        // The waypoint itself is the assertion message, so a failure prints what the server
        // received; only the prefix is fixed, and the rest of the line may vary.
        assertTrue(server.fcdWaypoints.get(9), server.fcdWaypoints.get(9).startsWith("52.50900,13.37000,36,90,"));
    }

    @Test
    public void reportedSpeedCamReachesTheServerAndComesBackLive() throws Exception {
        // Only this test turns Registration on, so the start screen below can hand on; stopServer
        // turns it back off.
        Registration.accept(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The intent returned is not used: the call only drives the start screen through its
        // start.
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        await(() -> app.getLastCoordinates() != null);
        // The report screen takes the position as a ParcelableResult extra named nk_position,
        // built from the last position that the fix above produced.
        Intent report = new Intent(app, ReportSpeedCamActivity.class).putExtra("nk_position", new ParcelableResult(app.getLastPosition()));
        ReportSpeedCamActivity screen = Robolectric.buildActivity(ReportSpeedCamActivity.class, report).setup().get();
        screen.findViewById(R.id.confirm_button).performClick();
        final TextView message = (TextView) screen.findViewById(R.id.text_message);
        // Waiting for the confirmation text before server.cameras is read keeps the check from
        // racing the report request.
        await(() -> message.getText().toString().equals(app.getString(R.string.TXT_SPEEDCAM_REPORTED)));
        // The first element of the first stored camera is compared with the fix's latitude to
        // within 1e-4.
        assertEquals(52.51627, server.cameras.get(0)[0], 1e-4);

        // the live cameras around the position, as the updater fetches them once the cameras are switched on
        app.onSettingsChanged("speed cams on");
        // Exactly one live camera is awaited, the one reported above, since no other camera was
        // sent to this server.
        await(() -> app.getSpeedCams().size() == 1);
        List<SafetyCamItem> cameras = app.getSpeedCams();
        assertEquals(13.37770f, cameras.get(0).getLongitude(), 1e-4f);
    }
}
