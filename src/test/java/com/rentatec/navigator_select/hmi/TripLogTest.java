/*
 * Tests the trip log from recording to output. One test runs a whole trip through the app: it
 * simulates GPS fixes while the main menu runs and ends the app. After a restart it checks the
 * trip list, the summary, the shared picture and the GPX file. The other tests write trips and
 * positions straight into the content provider or a MatrixCursor. They reach GpxExportTask and the
 * summary's TripLogLoader by reflection and run their background method on the test thread. The
 * @After hook restores registration refusal and the default time zone.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.tripLog.TripLogListActivity;
import com.rentatec.navigator_select.hmi.tripLog.TripLogRecorder;
import com.rentatec.navigator_select.hmi.tripLog.TripLogState;
import com.rentatec.navigator_select.hmi.tripLog.TripLogSummaryActivity;
import com.garmin.route.geo.math.GeoDistance;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.standin.Registration;
import com.rentatec.navigator_select.provider.NaviContract;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A car trip, recorded from GPS fixes while the main menu runs, is kept when the app ends. */
@RunWith(RobolectricTestRunner.class)
public class TripLogTest {

    /** From Brandenburger Tor to Berlin Hauptbahnhof and back, ending 50 m beside the gate. */
    private static final double[][] DRIVE = { { 52.51627, 13.37770 }, { 52.5192, 13.3750 }, { 52.5221, 13.3722 },
            { 52.52508, 13.36950 }, { 52.5221, 13.3722 }, { 52.5192, 13.3750 }, { 52.51650, 13.37750 },
            { 52.51610, 13.37720 } };

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
        TimeZone.setDefault(zone);
    }

    @Test
    public void carTripKeepsItsTrackAfterTheAppEndsAndStartsAgain() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        final NaviApp app = (NaviApp) menu.getApplication();
        final TripLogRecorder recorder = TripLogRecorder.getInstance();
        // A trip ID of 0 or more means the recorder has opened its trip for this run.
        await(() -> recorder.getTripId() >= 0);

        // Starts eight minutes back. Each fix adds a minute before it is stamped, so the fixes
        // fall from now minus 7 minutes up to now, and the first one's time is time + 60000.
        long time = System.currentTimeMillis() - DRIVE.length * 60000L;
        // the GPX times are UTC on a device in any zone
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The formatter has its own UTC zone, so this text does not depend on the default zone set
        // next.
        String departure = "<time>" + utc.format(new Date(time + 60000)) + "</time>";
        // A default zone other than UTC makes the departure check fail if the GPX times were
        // written in local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        for (final double[] point : DRIVE) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(point[0]);
            location.setLongitude(point[1]);
            location.setSpeed(10);
            location.setAccuracy(5);
            // time += 60000 runs before setTime, so the first fix is stamped one minute after the
            // start value.
            location.setTime(time += 60000);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).simulateLocation(location);
            // Consecutive fixes differ by at least 0.0004 degrees of latitude, more than 1e-4, so
            // the fix before cannot satisfy this wait.
            await(() -> app.getLastCoordinates() != null
                    && Math.abs(app.getLastCoordinates().getLatitude() - point[0]) < 1e-4);
            // The short sleep and idle give background work time and run what it posted to the
            // main looper before the next fix.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read before exiting, since the next start records a new trip.
        long tripId = recorder.getTripId();
        menu.exitApp();
        // Waits until the recorder has stopped and finished the trip, so it is closed before the
        // app starts again.
        await(() -> !recorder.isStarted() && recorder.isFinished());

        // the next start records a new trip; the list shows the finished one
        GpsPositionTest.mapScreen();
        TripLogListActivity list = Robolectric.buildActivity(TripLogListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        await(() -> rows.getAdapter() != null);
        // The first wait only sees that an adapter exists; this one waits for exactly one row.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The default of -1 makes a missing route_id extra fail the comparison with the trip ID.
        assertEquals(tripId, opened.getLongExtra("route_id", -1));

        TripLogSummaryActivity summary = Robolectric.buildActivity(TripLogSummaryActivity.class, opened).setup().get();
        final TextView distance = (TextView) summary.findViewById(R.id.text_travel_distance);
        // Waits for the " km" ending, since the distance text is filled in only after the summary
        // has loaded.
        await(() -> distance.getText().toString().endsWith(" km"));
        // The legs between the eight fixes add up to about 2.27 km, shown as 2.3 km: about 1.13 km
        // out to the turning point, 1.10 km back, and 0.05 km on the last leg.
        assertEquals("2.3 km", distance.getText().toString());

        // the photo to share draws the track (its points were NaN: an empty picture)
        final Bitmap[] track = { null };
        // The share is asked for again on each try, until a started intent carries a route_image.
        await(() -> {
            summary.onShareActionSelected(R.string.TXT_PHOTO_WITH_STATISTICS);
            return (track[0] = shadowOf(summary).getNextStartedActivity().getParcelableExtra("route_image")) != null;
        });
        String drawn = shadowOf(track[0]).getDescription();
        // Robolectric's bitmap description lists what was drawn on it, so a path with points and
        // no NaN coordinates shows the track was drawn.
        assertTrue(drawn, drawn.contains("Path [Point(") && !drawn.contains("NaN"));

        summary.onShareActionSelected(R.string.TXT_GPX);
        final File gpxDir = new File(app.getFilesDir(), "gpx");
        final String[] gpx = { "" };
        // Waits for exactly one file whose text ends with </gpx>, so a file still being written is
        // not read.
        await(() -> gpxDir.list() != null && gpxDir.list().length == 1 && (gpx[0] = new String(
                Files.readAllBytes(gpxDir.listFiles()[0].toPath()), StandardCharsets.UTF_8)).endsWith("</gpx>"));
        // Splitting on "<trkpt " gives one more part than there are track points, so 5 parts means
        // 4 of the 8 fixes reach the file. The turning point and the first fix's time must be
        // among them.
        assertEquals(gpx[0], 5, gpx[0].split("<trkpt ").length);
        assertTrue(gpx[0], gpx[0].contains("<trkpt lat=\"52.52508\""));
        assertTrue(gpx[0], gpx[0].contains(departure));
    }

    @Test
    public void gpxKeepsFixesTakenHalfASecondApart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues trip = new ContentValues();
        trip.put("name", "half_second_fixes");
        trip.put("type", TripLogState.ACTIVE.getCode());
        // The new row's ID is the last path segment of the returned URI, and the positions refer
        // to it as route_id.
        String id = app.getContentResolver().insert(NaviContract.TripLogRoutes.CONTENT_URI, trip).getLastPathSegment();
        // 72 km/h: 10 m every 500 ms
        for (int i = 0; i < 3; i++) {
            ContentValues fix = new ContentValues();
            fix.put("route_id", id);
            // 0.00009 degrees of latitude is about 10 m, so each fix lies 10 m and 500 ms after
            // the one before.
            fix.put("latitude", 52.5 + i * 0.00009);
            fix.put("longitude", 13.4);
            fix.put("elevation", 0);
            fix.put("currentTime", 1000000L + i * 500);
            app.getContentResolver().insert(NaviContract.TripLogRoutePositions.CONTENT_URI, fix);
        }
        // a closed screen: the file is written but not offered for sharing
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.finish();
        // GpxExportTask is looked up by name, and its constructor and doInBackground are made
        // accessible. doInBackground then runs synchronously on the test thread with an empty
        // cursor array.
        Class<?> export = Class.forName(TripLogListActivity.class.getPackage().getName() + ".GpxExportTask");
        Constructor<?> create = export.getDeclaredConstructor(FragmentActivity.class, long.class);
        create.setAccessible(true);
        Method run = export.getDeclaredMethod("doInBackground", Cursor[].class);
        run.setAccessible(true);
        run.invoke(create.newInstance(activity, Long.parseLong(id)), (Object) new Cursor[0]);
        // The trip row is removed before the file is read and checked.
        app.getContentResolver().delete(NaviContract.TripLogRoutes.CONTENT_URI, "_id = ?", new String[] { id });

        String gpx = new String(Files.readAllBytes(new File(app.getFilesDir(), "gpx/half_second_fixes.gpx").toPath()),
                StandardCharsets.UTF_8);
        // 4 parts from the split means all 3 fixes are kept as track points.
        assertEquals(gpx, 4, gpx.split("<trkpt ").length);
    }

    @Test
    public void tripListShowsAnAfternoonTripsTimes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Calendar start = Calendar.getInstance();
        // Today at 13:19; with total_time at 600000 ms, ten minutes, the trip ends at 13:29.
        start.set(Calendar.HOUR_OF_DAY, 13);
        start.set(Calendar.MINUTE, 19);
        ContentValues trip = new ContentValues();
        // The name holds the start date and time in the device's current formats.
        trip.put("name", android.text.format.DateFormat.getDateFormat(app).format(start.getTime()) + " "
                + android.text.format.DateFormat.getTimeFormat(app).format(start.getTime()));
        trip.put("type", TripLogState.ACTIVE.getCode());
        trip.put("total_time", 600000L);
        String id = app.getContentResolver().insert(NaviContract.TripLogRoutes.CONTENT_URI, trip).getLastPathSegment();

        // Read with the clock setting left as it is; the expected text for it is 12-hour.
        String shown = newestTripRow();
        // the clock turns to 24 hours: the trip still started at 13:19
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        String shown24 = newestTripRow();
        // the provider's database outlives the test
        app.getContentResolver().delete(NaviContract.TripLogRoutes.CONTENT_URI, "_id = ?", new String[] { id });
        // The time format may put a narrow no-break space (U+202F) before PM, so it is turned into
        // a plain space before comparing.
        assertTrue(shown, shown.replace('\u202f', ' ').endsWith(", 1:19 PM-1:29 PM"));
        // Under the 24-hour setting, the same stored trip must show 13:19-13:29.
        assertTrue(shown24, shown24.endsWith(", 13:19-13:29"));
    }

    @Test
    public void tripListShowsATripRecordedAfterAllWereDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] active = { "" + TripLogState.ACTIVE.getCode() };
        // Removes every active trip, so the list starts empty and shows its empty view.
        app.getContentResolver().delete(NaviContract.TripLogRoutes.CONTENT_URI, "type == ?", active);
        TripLogListActivity list = Robolectric.buildActivity(TripLogListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        final TextView empty = (TextView) list.findViewById(R.id.empty);
        await(() -> empty.getVisibility() == View.VISIBLE);

        ContentValues trip = new ContentValues();
        trip.put("name", android.text.format.DateFormat.getDateFormat(app).format(new Date()) + " "
                + android.text.format.DateFormat.getTimeFormat(app).format(new Date()));
        trip.put("type", TripLogState.ACTIVE.getCode());
        app.getContentResolver().insert(NaviContract.TripLogRoutes.CONTENT_URI, trip);
        // The inserted trip must appear in the list that is already open, without rebuilding it.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The cleanup runs before the visibility checks, which read the views at once.
        app.getContentResolver().delete(NaviContract.TripLogRoutes.CONTENT_URI, "type == ?", active);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    private static String newestTripRow() throws Exception {
        // Builds a new list screen on each call and returns the name text of its first row.
        TripLogListActivity list = Robolectric.buildActivity(TripLogListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        // the newest trip comes first
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // populateItems makes the ListView create its child rows; without it, getChildAt(0) may be
        // null.
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(0).findViewById(R.id.trip_log_logs_name)).getText().toString();
    }

    @Test
    public void summaryFlagsStandAtTheEndsOfTheTrack() throws Exception {
        MatrixCursor track = new MatrixCursor(new String[] { "latitude", "longitude", "elevation", "currentTime" });
        // Coordinates go in as floats and times in milliseconds, so the two rows lie ten minutes
        // apart.
        track.addRow(new Object[] { 52.51627f, 13.37770f, 0, 0L });
        track.addRow(new Object[] { 52.52508f, 13.36950f, 0, 600000L });
        List<String> elements = summaryElements(track);

        // the departure flag, in fixed angles (longitude first), as the track's line
        String[] lonLat = elements.get(0).replaceAll("(?s).*?<Coordinates>(-?\\d+),(-?\\d+).*", "$1 $2").split(" ");
        // GeoDistance.toDegrees turns each fixed integer angle back into degrees; 0.0001 degrees
        // of latitude is about 11 m.
        assertEquals(13.37770, GeoDistance.toDegrees(Integer.parseInt(lonLat[0])), 0.0001);
        assertEquals(52.51627, GeoDistance.toDegrees(Integer.parseInt(lonLat[1])), 0.0001);
    }

    @Test
    public void summaryDrawsFixesTakenHalfASecondApart() throws Exception {
        // 72 km/h: 10 m in 500 ms
        MatrixCursor track = new MatrixCursor(new String[] { "latitude", "longitude", "elevation", "currentTime" });
        track.addRow(new Object[] { 52.5f, 13.4f, 0, 1000000L });
        track.addRow(new Object[] { 52.50009f, 13.4f, 0, 1000500L });
        List<String> elements = summaryElements(track);

        // departure and destination flag, then the track's line
        assertEquals(elements.toString(), 3, elements.size());
    }

    /** The display elements the trip summary's loader draws for the track. */
    private static List<String> summaryElements(Cursor track) throws Exception {
        final List<String> elements = new ArrayList<String>();
        // Every call on the proxy, whatever the method, stores its first argument as a String and
        // returns the new list size, so each call must pass a String first.
        NK_IDisplayElementsManager manager = (NK_IDisplayElementsManager) Proxy.newProxyInstance(TripLogTest.class.getClassLoader(),
                new Class<?>[] { NK_IDisplayElementsManager.class }, (proxy, method, args) -> elements.add((String) args[0]) ? elements.size() : 0);
        Class<?> loader = Class.forName(TripLogSummaryActivity.class.getName() + "$TripLogLoader");
        Constructor<?> create = loader.getDeclaredConstructor(Context.class, NK_IDisplayElementsManager.class, Cursor.class);
        create.setAccessible(true);
        // loadInBackground is public and found with getMethod, and it runs here on the test
        // thread, not on a loader thread.
        Method load = loader.getMethod("loadInBackground");
        load.setAccessible(true);
        // The loader gets the application context, the recording proxy and the given cursor, and
        // the list is complete once the call returns.
        load.invoke(create.newInstance(RuntimeEnvironment.getApplication(), manager, track));
        return elements;
    }
}
