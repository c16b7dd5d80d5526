/*
 * One instance runs at most one recording (a location listener plus an open object stream) or one
 * replay thread, and each start method calls stop first, so starting either ends whatever ran
 * before. Recording updates a single MockLocationProvider from every callback and writes it whole
 * after each event. Replay feeds fixes to the test provider through publish, and stop interrupts
 * it. The public methods and write lock the instance, so the listener, stream and thread fields
 * change under one lock.
 */
package com.rentatec.navigator_select.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records the events of a location provider to a ".mock" scenario, one serialized
 * MockLocationProvider per event, and replays such a scenario, or the coordinates of a ".kml" one,
 * through the "mock" test provider that GpsNmeaProvider listens to in MOCK and KML mode.
 */
public class NmeaLogger {
    private static final String TAG = "NmeaLogger";
    private static final String MOCK_PROVIDER = "mock";

    private final LocationManager locationManager;
    private LocationListener recorder;
    /**
     * Open only while a recording runs; write skips events once stop has cleared it.
     */
    private ObjectOutputStream output;
    /**
     * Thread of the running replay; stop interrupts it and forgets it without waiting for it to
     * end.
     */
    private Thread replay;

    public NmeaLogger(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Writes every event of the provider to the file until stop is called.
     */
    public synchronized void startRecording(String provider, String path) {
        // Ends any earlier recording or replay, so only one listener and one file are ever open.
        stop();
        try {
            output = new ObjectOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            Log.w(TAG, "startRecording " + path, e);
            // Nothing is registered here, and output stays null from the stop above.
            return;
        }
        // One state object is shared by all four callbacks; it keeps the provider's latest state
        // and is written whole after each event.
        final MockLocationProvider state = new MockLocationProvider();
        recorder = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                state.onLocationChanged(location);
                write(state);
            }

            @Override
            public void onProviderDisabled(String provider) {
                state.onProviderDisabled(provider);
                write(state);
            }

            @Override
            public void onProviderEnabled(String provider) {
                state.onProviderEnabled(provider);
                write(state);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                state.onStatusChanged(provider, status, extras);
                write(state);
            }
        };
        // Time and distance of 0 ask for every update; the callbacks run on the main looper, while
        // stop may come from another thread, hence the lock in write.
        locationManager.requestLocationUpdates(provider, 0, 0, recorder, Looper.getMainLooper());
    }

    private synchronized void write(MockLocationProvider state) {
        if (output != null) {
            try {
                // writeUnshared writes the object anew each time instead of a back-reference to
                // its first write, so each record holds the state at its own event; flush puts it
                // in the file at once.
                output.writeUnshared(state);
                output.flush();
            } catch (IOException e) {
                Log.w(TAG, "write", e);
            }
        }
    }

    /**
     * Removes the mock provider, so that a replay starts without the last scenario's position.
     */
    public synchronized void reset() {
        stop();
        try {
            // Removing a provider that was never added throws, which is only logged.
            locationManager.removeTestProvider(MOCK_PROVIDER);
        } catch (RuntimeException e) {
            Log.d(TAG, "reset: no mock provider to remove");
        }
    }

    /**
     * Replays the scenario on its own thread, with the recorded gaps between events (one second
     * between the points of a KML file).
     */
    public synchronized void startReplay(final String path) {
        stop();
        try {
            // No network, satellite, cell or cost requirements; altitude, speed and bearing are
            // supported, which the KML replay sets.
            locationManager.addTestProvider(MOCK_PROVIDER, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(MOCK_PROVIDER, true);
        } catch (RuntimeException e) {
            // Only the device's selected mock location app may add test providers.
            Log.w(TAG, "startReplay: mock provider not available", e);
            // No thread is started, so nothing is published.
            return;
        }
        replay = new Thread("NmeaLogger replay") {
            @Override
            public void run() {
                try {
                    // The extension is compared in lower case, so "route.KML" replays as KML; any
                    // other file is read as a recorded scenario.
                    if (path.toLowerCase().endsWith(".kml")) {
                        replayKml(path);
                    } else {
                        replayMock(path);
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "replay stopped");
                } catch (Exception e) {
                    Log.w(TAG, "replay " + path, e);
                }
            }
        };
        replay.start();
    }

    private void replayMock(String path) throws Exception {
        ObjectInputStream input = new ObjectInputStream(new FileInputStream(path));
        try {
            // -1 marks the first event, which is published at once without a wait.
            long previousTime = -1;
            while (true) {
                MockLocationProvider event;
                try {
                    event = (MockLocationProvider) input.readObject();
                } catch (EOFException e) {
                    return;
                }
                if (previousTime >= 0) {
                    // Sleeps the recorded gap: events at 5000 and 6200 ms wait 1200 ms, and a time
                    // that went backwards gives 0, since sleep rejects negative values.
                    Thread.sleep(Math.max(0, event.lastUpdateTime - previousTime));
                }
                previousTime = event.lastUpdateTime;
                // Code 0 publishes the recorded fix, and 1 and 2 switch the test provider on and
                // off.
                switch (event.lastEvent) {
                    case 0:
                        publish(event.toLocation());
                        break;
                    case 1:
                        locationManager.setTestProviderEnabled(MOCK_PROVIDER, true);
                        break;
                    case 2:
                        locationManager.setTestProviderEnabled(MOCK_PROVIDER, false);
                        break;
                    default:
                        // status changes are not replayed: test providers keep no status
                        break;
                }
            }
        } finally {
            input.close();
        }
    }

    private void replayKml(String path) throws Exception {
        // DOTALL lets an element span lines, and the reluctant .*? stops at the first closing tag,
        // so each coordinates element is one match.
        Matcher coordinates = Pattern.compile("<coordinates>(.*?)</coordinates>", Pattern.DOTALL)
                .matcher(readText(path));
        Location previous = null;
        while (coordinates.find()) {
            // tuples of longitude,latitude[,altitude] separated by white space
            for (String tuple : coordinates.group(1).trim().split("\\s+")) {
                String[] values = tuple.split(",");
                // A tuple without a comma cannot hold a position and is skipped.
                if (values.length < 2) {
                    continue;
                }
                Location location = new Location(MOCK_PROVIDER);
                location.setLongitude(Double.parseDouble(values[0]));
                location.setLatitude(Double.parseDouble(values[1]));
                if (values.length > 2) {
                    location.setAltitude(Double.parseDouble(values[2]));
                }
                if (previous != null) {
                    // The first point has no bearing or speed and goes out without a wait; two
                    // points 14 m apart give a speed of 14 m/s.
                    location.setBearing(previous.bearingTo(location));
                    location.setSpeed(previous.distanceTo(location)); // metres in one second
                    Thread.sleep(1000);
                }
                publish(location);
                previous = location;
            }
        }
    }

    /**
     * Reads the whole file and decodes it once at the end, so a UTF-8 character split between two
     * reads stays whole.
     */
    private static String readText(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0) {
                text.write(buffer, 0, length);
            }
            return text.toString("UTF-8");
        } finally {
            input.close();
        }
    }

    /**
     * The fix is stamped now; the platform takes no fix without an accuracy.
     */
    private void publish(Location location) {
        // The recorded times are replaced, so each replayed fix is current on both the wall clock
        // and the elapsed realtime clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (!location.hasAccuracy()) {
            location.setAccuracy(1);
        }
        locationManager.setTestProviderLocation(MOCK_PROVIDER, location);
    }

    /**
     * Ends a recording (closing its file) and a running replay.
     */
    public synchronized void stop() {
        // The listener goes first; a callback already under way waits for the lock and then finds
        // output null.
        if (recorder != null) {
            locationManager.removeUpdates(recorder);
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.w(TAG, "stop", e);
            }
            output = null;
        }
        if (replay != null) {
            // The thread ends at its next sleep and may publish one more fix before that.
            replay.interrupt();
            replay = null;
        }
    }
}
