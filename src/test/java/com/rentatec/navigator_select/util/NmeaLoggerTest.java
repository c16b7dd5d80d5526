/*
 * Records one simulated GPS fix with NmeaLogger and reads the scenario file back. startRecording
 * ties the logger to a provider and a file path, and the fix is delivered through Robolectric's
 * shadow LocationManager. stop must come before reading, because the file is then expected to hold
 * a serialized MockLocationProvider.
 */
package com.rentatec.navigator_select.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GPS fix recorded to a .mock scenario is stored as the event that a replay turns back into the
 * same location. (Robolectric has no test providers, so the replay itself is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gpsFixIsRecordedAsReplayableEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission is granted before the logger asks for location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        File scenario = new File(folder.getRoot(), "drive.mock");
        NmeaLogger logger = new NmeaLogger(app);

        logger.startRecording(LocationManager.GPS_PROVIDER, scenario.getPath());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setBearing(90);
        fix.setTime(1234567L);
        shadowOf(locationManager).simulateLocation(fix);
        // Runs the main looper so the simulated fix reaches the logger's listener before stop.
        shadowOf(Looper.getMainLooper()).idle();
        logger.stop();

        ObjectInputStream input = new ObjectInputStream(new FileInputStream(scenario));
        // The first object in the file is the recorded event, read back with Java serialization.
        MockLocationProvider event = (MockLocationProvider) input.readObject();
        input.close();
        // lastEvent is 0 for this single recorded fix.
        assertEquals(0, event.lastEvent);
        // toLocation rebuilds a Location, and latitude, longitude, bearing and time must survive
        // the round trip unchanged.
        Location replayed = event.toLocation();
        assertEquals(48.137, replayed.getLatitude(), 1e-9);
        assertEquals(11.575, replayed.getLongitude(), 1e-9);
        assertEquals(90, replayed.getBearing(), 0);
        assertEquals(1234567L, replayed.getTime());
    }
}
