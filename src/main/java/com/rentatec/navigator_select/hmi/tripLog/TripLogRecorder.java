/*
 * Records a trip log by turning position updates into running statistics and writing a route row
 * plus sampled coordinate rows to the trip log content provider, through one asynchronous handler
 * whose callbacks return to this singleton. startTrip inserts the route row, and the insert
 * callback supplies tripId. onPositionUpdate then adds up distance, time and speed, and once
 * tripId is known it saves coordinates and interim stats. stopTrip either deletes a short route or
 * runs a delete, query and final-update chain that marks the route ACTIVE. resetTripTypes restores
 * one unfinished route after a restart.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.route.geo.Point2;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandNotFoundException;
import com.rentatec.navigator_select.provider.CoordinateType;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.AsyncDeleteHandler;
import com.rentatec.navigator_select.util.AsyncDeleteHandler.DeleteListener;
import com.rentatec.navigator_select.util.AsyncDeleteHandler.InsertListener;
import com.rentatec.navigator_select.util.AsyncDeleteHandler.QueryListener;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.flags.RequestFlags;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IStreetSegment;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One shared instance holds all trip state and is its own listener for the async handler, so every
 * database result arrives in the on*Complete methods below.
 */
public class TripLogRecorder implements InsertListener,
        QueryListener,
        DeleteListener {

    /**
     * Each token tags one async operation so the on*Complete callbacks can tell which step
     * finished; a token a callback does not handle makes it throw UnsupportedOperationException.
     */
    private static final int TOKEN_INSERT_COORDINATE = 1;

    private static final int TOKEN_INSERT_ROUTE = 2;

    private static final int TOKEN_UPDATE_STATS = 3;

    private static final int TOKEN_DELETE_ROUTE = 4;

    private static final int TOKEN_DELETE_COORDINATES = 5;

    private static final int TOKEN_QUERY_COORINDATES = 6;

    private static final int TOKEN_QUERY_ROUTE = 7;

    private static TripLogRecorder instance;

    private final String tag = getClass().getSimpleName();

    private AsyncDeleteHandler queryHandler;

    /**
     * Id of the route row, or -1 until onInsertComplete delivers it; coordinate rows and stat
     * updates are keyed by it.
     */
    private long tripId = -1;

    private boolean tripStarted;

    private boolean tripPaused;

    private boolean autostart;

    private boolean tripFinished;

    /**
     * Value of travelDistance when the last coordinate was saved; the gap to travelDistance
     * decides when the next same-street coordinate is stored.
     */
    private float lastSavedDistance;

    private int maxSpeed;

    private long travelTime;

    private long totalTime;

    private long lastUpdateTime;

    private float travelDistance;

    private NK_Coordinates lastCoordinates;

    private NK_IStreetSegment lastStreetSegment;

    /**
     * Together with speedSamples this gives the average speed: for example, a sum of 150 over 4
     * samples writes round(37.5) = 38.
     */
    private long speedSum;

    private int speedSamples;

    private int notificationCounter;

    private Bitmap tripImage;

    private TripLogRecorder() {
        // Singleton
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static TripLogRecorder getInstance() {
        if (instance == null)
            instance = new TripLogRecorder();
        return instance;
    }

    public void attachResolver(ContentResolver resolver) {
        // The handler is only rebuilt while a trip is running; otherwise the existing handler, or
        // null, is kept.
        if (tripStarted)
            createQueryHandler(resolver);
    }

    private void createQueryHandler(ContentResolver resolver) {
        // A new handler replaces any earlier one, and this instance registers for all three
        // callback kinds so each token can be routed.
        queryHandler = new AsyncDeleteHandler(resolver);
        queryHandler.setQueryListener((QueryListener) this);
        queryHandler.setInsertListener((InsertListener) this);
        queryHandler.setDeleteListener((DeleteListener) this);
    }


    /**
     * Enables the start/stop trip log command when the preference is on or when at least one route
     * row has type equal to ACTIVE. The query runs synchronously on the caller's thread.
     */
    public static void updateTripLogCommand(Context applicationContext, String tag) {
        final boolean isTripLogEnabledInPreferences =
                HelperPreferences.isTripLogEnabled(applicationContext);
        String[] projection = {
                "_id",
                "name",
        };
        String selection = "type == ?";
        String[] selectionArgs = {
                TripLogState.ACTIVE.getValue() + ""
        };
        final boolean tripLogCmdEnabled;
        {
            final Cursor tripCursor = applicationContext.getContentResolver().query(
                    NaviContract.TripLogRoutes.CONTENT_URI, projection,
                    selection, selectionArgs,
                    "_id DESC ");
            // Only the row count matters here; the projection and sort order do not affect it.
            final int crashedTrips = tripCursor.getCount();
            tripCursor.close();
            tripLogCmdEnabled = isTripLogEnabledInPreferences || crashedTrips > 0;
        }

        try {
            // A missing command is only logged, so the command keeps its previous enabled state.
            CommandManager.getInstance()
               .getCommand(CommandManager.CommandType.START_STOP_TRIPLOG).descriptor.enabled = tripLogCmdEnabled;
        } catch (CommandNotFoundException notFound) {
            Log.e(tag, "Failed to disable triplog command (" + notFound.getMessage() + ")");
        }
    }

    /**
     * Builds "day, start-end" from a stored trip name. For "Mon 09:04 PM" with a duration of
     * 600000 ms, the time part parses to 9:04 PM, and adding 30 s plus 10 min gives an end of
     * 9:14:30 PM, shown in the device time format. If the name has no second word, the array
     * access throws, the exception is caught, and the input string is returned unchanged.
     */
    static String formatTripTimeRange(final String tripStartDate, long duration, Context context) {
        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        String[] splittedDate = tripStartDate.split("\\s");
        String ret = tripStartDate;
        try {
            // Mon 09:04 PM
            String time = splittedDate.length == 3 ? splittedDate[1] + " " + splittedDate[2] : splittedDate[1];
            // the start keeps the clock format of its day: one with an AM/PM part is on the 12-hour clock
            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),
                    time.matches(".*\\p{L}.*") ? "hma" : "Hm");
            // The parsed date keeps only the time of day, so the range is computed on clock times
            // alone.
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            long tripStartTime = date.getTime();
            // 30 seconds are added on top of the duration before the end time is formatted.
            long tripEndTime = tripStartTime + (30 * 1000L + duration);
            Date tripEndDate = new Date(tripEndTime);
            ret = splittedDate[0] + ", " + df.format(date) + "-" + df.format(tripEndDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void startAutostartTrip(Context context) {
        autostart = true;
        startTrip(context);
    }

    public void startManualTrip(Context context) {
        autostart = false;
        startTrip(context);
    }

    /**
     * A second start while a trip is running is ignored. Otherwise every statistic and cached
     * value is reset before the new route row is inserted.
     */
    private void startTrip(Context context) {
        if (tripStarted) {
            return;
        }

        tripId = -1;
        tripStarted = true;
        tripPaused = false;
        tripFinished = false;
        lastSavedDistance = 0.0f;
        speedSum = 0;
        speedSamples = 0;
        maxSpeed = 0;
        notificationCounter = 0;
        lastUpdateTime = 0;
        travelTime = 0;
        totalTime = 0;
        travelDistance = 0;
        lastStreetSegment = null;
        lastCoordinates = null;
        tripImage = null;

        // The handler must exist before the insert below, because its insert callback is what sets
        // tripId.
        createQueryHandler(context.getContentResolver());

        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);

        ContentValues tripLogRecord = new ContentValues();
        // The route name is the current date and time in the device formats; formatTripTimeRange
        // later splits this name on whitespace.
        tripLogRecord.put("name", df.format(new Date(System.currentTimeMillis())) + " " + tf.format(new Date(System.currentTimeMillis())));
        // A trip records with a type above ACTIVE until it ends; resetTripTypes tells the two apart.
        if (autostart) {
            tripLogRecord.put("type", TripLogState.AUTOSTART.getValue());
        } else {
            tripLogRecord.put("type", TripLogState.MANUAL.getValue());
        }

        // tripId stays -1 until this insert completes, so onPositionUpdate does not save
        // coordinates before then.
        queryHandler.startInsert(TOKEN_INSERT_ROUTE, null, NaviContract.TripLogRoutes.CONTENT_URI, tripLogRecord);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TriplogHelperTripLogStartedNotification"));
        Log.d(tag, "Send TRIPLOG_STARTED_NOTIFICATION");
    }

    /**
     * Does nothing while a trip runs. Otherwise it asynchronously looks for routes still typed
     * above ACTIVE and passes the context as the cookie, which onQueryComplete requires for
     * restoreFromCursor.
     */
    public void resetTripTypes(Context context) {
        if (tripStarted) {
            return;
        }

        if (queryHandler == null) {
            createQueryHandler(context.getContentResolver());
        }

        String[] projection = {
                "_id",
                "name",
                "travel_distance",
                "travel_time",
                "total_time",
                "average_speed",
                "max_speed",
                "type"
        };
        String selection = "type > " + TripLogState.ACTIVE.getValue();
        queryHandler.startQuery(TOKEN_QUERY_ROUTE, context, NaviContract.TripLogRoutes.CONTENT_URI, projection, selection, null, null);
    }

    private void restoreFromCursor(Cursor cursor, Context context) {
        // Restoration happens only when exactly one unfinished row exists: moveToFirst and isLast
        // are both true. With zero rows, or with two or more, nothing is restored.
        if (cursor != null && cursor.moveToFirst() && cursor.isLast()) {
            // there is an unfinished trip
            tripStarted = true;
            // The paused flag comes from preferences, because pauseTrip and resumeTrip persist it
            // there.
            tripPaused = HelperPreferences.isTripLogPaused(context);
            autostart = cursor.getInt(cursor.getColumnIndex("type"))
                    == TripLogState.AUTOSTART.getValue();
            // Distance is read as an int and used for both the running distance and the last-saved
            // mark, so no coordinate is due immediately after a restore.
            lastSavedDistance = cursor.getInt(cursor.getColumnIndex("travel_distance"));
            travelDistance = lastSavedDistance;
            maxSpeed = cursor.getInt(cursor.getColumnIndex("max_speed"));
            totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
            travelTime = cursor.getLong(cursor.getColumnIndex("travel_time"));
            tripId = cursor.getInt(cursor.getColumnIndex("_id"));
            notificationCounter = 0;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TriplogHelperTripLogStartedNotification"));
            Log.d(tag, "Send TRIPLOG_STARTED_NOTIFICATION");
        }
    }

    public boolean isAutostart() {
        return autostart;
    }

    /**
     * Pausing stops distance, travel time, speed samples and coordinate saving, but totalTime
     * keeps growing in handleCoordinates.
     */
    public void pauseTrip() {
        tripPaused = true;
        HelperPreferences.setTripLogPaused(NaviApp.getAppContext(), true);
    }

    public void resumeTrip() {
        tripPaused = false;
        HelperPreferences.setTripLogPaused(NaviApp.getAppContext(), false);
    }

    /**
     * Does nothing when no trip runs. Routes shorter than 1000 distance units are deleted
     * outright; longer ones get a final segment coordinate before the delete, query and stats
     * chain.
     */
    public void stopTrip() {
        if (!tripStarted) {
            return;
        }
        tripStarted = false;
        HelperPreferences.setTripLogPaused(NaviApp.getAppContext(), false);
        LocalBroadcastManager.getInstance(NaviApp.getAppContext()).sendBroadcast(new Intent("TriplogHelperTripLogFinishedNotification"));
        Log.d(tag, "Send TRIPLOG_FINISHED_NOTIFICATION");
        if (travelDistance < 1000) {
            queryHandler.startDelete(TOKEN_DELETE_ROUTE, null, NaviContract.TripLogRoutes.CONTENT_URI,
                    "_id = ?", new String[]{String.valueOf(tripId)});
        } else {
            NK_IPosition lastPosition = NaviApp.instance().getLastPosition();
            RequestFlags.setActive(false);
            tripFinished = true;
            // If the trip is paused, saveCoordinate discards this final point.
            saveCoordinate(lastPosition, true);
            // onDeleteComplete follows this token with a coordinate query, and that query's
            // completion calls saveStats, which sets the route type to ACTIVE.
            queryHandler.startDelete(TOKEN_DELETE_COORDINATES, null, NaviContract.TripLogRoutePositions.CONTENT_URI, null, new String[]{String.valueOf(tripId)});
        }

    }

    /**
     * Synchronously sets every route typed above ACTIVE to ACTIVE, so resetTripTypes finds no
     * unfinished route afterwards.
     */
    public void clearRegistration(Context context) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = {
                "_id",
                "type"
        };
        String selection = "type > " + TripLogState.ACTIVE.getValue();
        Cursor c = cr.query(NaviContract.TripLogRoutes.CONTENT_URI, projection, selection, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                // Column 0 is _id, the first entry of the projection.
                int id = c.getInt(0);
                ContentValues updateValues = new ContentValues();
                updateValues.put("type", TripLogState.ACTIVE.getValue());
                cr.update(NaviContract.TripLogRoutes.CONTENT_URI, updateValues,
                        "_id = " + id, null);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Statistics are accumulated on every call, but coordinate and stat writes wait until the
     * route insert has returned an id.
     */
    public void onPositionUpdate(NK_IPosition position) {
        handleCoordinates(
                position.getCoordinates(),
                DistanceFormatter.convertSpeed(position.getSpeed(), NK_MeasurementUnit.UNIT_METER));

        if (tripId >= 0) {
            handleStreetSegment(position);
        }
    }

    /**
     * Every update with a street segment rewrites the interim stats without changing the route
     * type. A coordinate is saved as a segment start on the first segment or on a street change,
     * or as a normal point on the same street after a distance step.
     */
    private void handleStreetSegment(NK_IPosition position) {
        NK_IStreetSegment streetSeg = position.getStreetSegment();
        if (streetSeg != null) {
            finishStats(false);

            if (null == lastStreetSegment) {
                lastStreetSegment = streetSeg;
                saveCoordinate(position, true);
            } else if (!isSameStreet(lastStreetSegment, streetSeg)) {
                lastStreetSegment = streetSeg;
                lastSavedDistance = travelDistance;
                saveCoordinate(position, true);
            } else if (((travelDistance - lastSavedDistance) >= getRoadClassWeight(streetSeg))
                    && ((travelDistance - lastSavedDistance) < 400)) {
                lastSavedDistance = travelDistance;
                saveCoordinate(position, false);
            } else {
                Log.d(tag, "Same street segment and some supermagic - do not save coordinate");
            }

            // Runs for every position that has a street segment, whether or not a coordinate was
            // saved.
            updateNotification();
        }
    }

    /**
     * The first call only records the time and position as a baseline. Later calls add the elapsed
     * time to totalTime and, when not paused, add to the other statistics.
     */
    private void handleCoordinates(NK_Coordinates coords, NK_Speed speed) {
        Log.d(tag, "Handle coordinates" + coords.getLatitude() + " / " + coords.getLongitude() + " ; speed " + speed.getValue());
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
            lastCoordinates = coords;
        } else {
            long currentUpdateTime = System.currentTimeMillis();
            long timeBetweenUpdates = currentUpdateTime - lastUpdateTime;
            if (!tripPaused) {
                // Only intervals with a speed above 3 count as travel time. For example, a 1000 ms
                // gap at speed 10 adds 1000 ms to both times, while at speed 2 it adds only to
                // totalTime.
                if (speed.getValue() > 3) {
                    travelTime += timeBetweenUpdates;
                }
                if (maxSpeed < speed.getValue()) {
                    maxSpeed = speed.getValue();
                }
                ++speedSamples;
                speedSum += speed.getValue();
                travelDistance += CoordinateConverter.getDistance(lastCoordinates, coords);
            }
            totalTime += timeBetweenUpdates;
            lastUpdateTime = System.currentTimeMillis();
            // The position advances even while paused, so movement during a pause is never added
            // to the distance later.
            lastCoordinates = coords;

            Log.d(tag, "stats: travelDistance: " + travelDistance + " / travelTime: " + totalTime);
        }
    }

    private void saveStats() {
        finishStats(true);
    }

    /**
     * Passing true also sets the type to ACTIVE, which marks the route as finished; passing false
     * writes the statistics only.
     */
    private void finishStats(boolean commitStatsAndFinish) {
        ContentValues tripLogRecord = new ContentValues();
        if (commitStatsAndFinish) {
            tripLogRecord.put("type", TripLogState.ACTIVE.getValue());
        }
        writeStats(tripLogRecord);
    }


    private void writeStats(ContentValues tripLogRecord) {
        // With no samples, the float division gives NaN and Math.round returns 0 for it.
        tripLogRecord.put("average_speed",
                Math.round((float) speedSum / speedSamples));
        tripLogRecord.put("max_speed", maxSpeed);
        tripLogRecord.put("total_time", totalTime);
        tripLogRecord.put("travel_time", travelTime);
        tripLogRecord.put("travel_distance",
                Math.round(travelDistance));

        queryHandler
                .startUpdate(TOKEN_UPDATE_STATS, null, NaviContract.TripLogRoutes.CONTENT_URI,
                        tripLogRecord, "_id = ?", new String[]{String.valueOf(tripId)});
    }

    /**
     * Updates the image of any route by id, not only the current trip. A null image sends an
     * update with no image column.
     */
    public void saveTripImage(Bitmap image, long tripLogId, Context context) {
        tripImage = image;
        ContentValues tripLogRecord = new ContentValues();
        if (tripImage != null) {
            tripLogRecord.put("trip_log_image", bitmapToBytes(tripImage));
        }

        if (queryHandler == null) {
            createQueryHandler(context.getContentResolver());
        }

        queryHandler
                .startUpdate(TOKEN_UPDATE_STATS, null, NaviContract.TripLogRoutes.CONTENT_URI,
                        tripLogRecord, "_id = " + tripLogId, null);

    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect. A null
     * bitmap returns null.
     */
    public static byte[] bitmapToBytes(Bitmap bitmapImage) {
        byte[] byteArray = null;
        if (bitmapImage != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

    /**
     * Null or empty input returns null; decodeByteArray itself returns null for bytes it cannot
     * decode.
     */
    public static Bitmap bytesToBitmap(byte[] byteArray) {
        if(byteArray != null && byteArray.length>0) {
          return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } else{
            return null;
        }
    }

    public boolean isStarted() {
        return tripStarted;
    }

    public boolean isPaused() {
        return tripPaused;
    }

    public long getTripId() {
        return tripId;
    }

    public boolean isFinished() {
        return tripFinished;
    }

    /**
     * Combines the travel time, not totalTime, with the distance converted to the kernel's current
     * measurement unit.
     */
    public String getSummary() {
        final DistanceFormatter distance_formatter = DistanceFormatter.getInstance(NaviApp.getAppContext());
        final NK_MeasurementUnit measurementUnit = NaviApp.instance().getKernel().getSettings().getMeasurementUnit();
        return distance_formatter.formatTime(travelTime) + ", " + distance_formatter.formatDistance(measurementUnit, distance_formatter.convertDistance(travelDistance, measurementUnit));
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        switch (token) {
            case TOKEN_INSERT_COORDINATE:
                // nothing to do here
                break;
            case TOKEN_INSERT_ROUTE:
                // The new row id is the last path segment of the returned URI, for example 5 from
                // ".../5".
                tripId = Long.valueOf(uri.getLastPathSegment());
                break;
            default:
                throw new UnsupportedOperationException("Token: " + token + " is not supported");
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        switch (token) {
            case TOKEN_DELETE_ROUTE:
                // nothing to do here
                break;
            // The coordinate query that follows exists only to sequence the final step: its result
            // is not read, and its completion triggers saveStats.
            case TOKEN_DELETE_COORDINATES:
                String[] projection = {
                        "latitude",
                        "longitude"};
                queryHandler.startQuery(TOKEN_QUERY_COORINDATES, null, NaviContract.TripLogRoutePositions.CONTENT_URI, projection,
                        "route_id = ?", new String[]{String.valueOf(tripId)}, "_id ASC ");
                break;
            default:
                throw new UnsupportedOperationException("Token: " + token + " is not supported");
        }
    }

    /**
     * Points arriving while paused are dropped. Segment points are stored with the
     * ROUTE_SEGMENT_START type and the others with NORMAL_POSITION.
     */
    private void saveCoordinate(NK_IPosition nk_position, boolean segment) {
        if (tripPaused) {
            Log.d(tag, "Discard coordinate, triplog is paused");
            return;
        }
        NK_Coordinates coords = nk_position.getCoordinates();
        ContentValues position = new ContentValues();

        position.put("route_id", tripId);
        position.put("latitude", coords.getLatitude());
        position.put("longitude", coords.getLongitude());
        position.put("elevation", AltitudeConverter.convertAltitude(nk_position.getAltitude()));
        // The timestamp comes from the position's own date and time, not the device clock.
        position.put("currentTime", getPositionTimeMillis(nk_position));
        position.put("type",
                segment ? CoordinateType.ROUTE_SEGMENT_START.getValue() : CoordinateType.NORMAL_POSITION.getValue());

        queryHandler
                .startInsert(TOKEN_INSERT_COORDINATE, null, NaviContract.TripLogRoutePositions.CONTENT_URI, position);
        Log.d(tag, "Saving coordinate (isSegmentCoord " + segment + " : "
                + nk_position.getCoordinates().getLatitude() + " / " + nk_position.getCoordinates().getLongitude());

    }

    /**
     * Road class 0 maps to 100; otherwise the weight is 100 divided by the class and rounded, so
     * class 3 gives 33 and class 1 gives 100.
     */
    private int getRoadClassWeight(NK_IStreetSegment streetSegment) {
        int weight = streetSegment.getRoadClass() == 0 ? 100 : Math.round(100.0f / streetSegment.getRoadClass());
        return weight;
    }

    /**
     * Two segments count as the same street only when every listed attribute matches;
     * TextUtils.equals treats two null values as equal.
     */
    private boolean isSameStreet(NK_IStreetSegment segA, NK_IStreetSegment segB) {
        return segA.isUrban() == segB.isUrban()
                && TextUtils.equals(segA.getCityName(), segB.getCityName())
                && TextUtils.equals(segA.getCountryCode(), segB.getCountryCode())
                && TextUtils.equals(segA.getRegionAbbreviation(), segB.getRegionAbbreviation())
                && TextUtils.equals(segA.getStreetName(), segB.getStreetName())
                && TextUtils.equals(segA.getRoadNumber(), segB.getRoadNumber())
                && segA.getRoadClass() == segB.getRoadClass();
    }

    /**
     * Uses the position's own date and time fields rather than the device clock. Calendar months
     * are zero-based, hence the minus 1. The fields are UTC, as GPS time is.
     */
    private long getPositionTimeMillis(NK_IPosition position) {
        // getInstance starts from the current time, but every field from year to millisecond is
        // overwritten below, so the result depends only on the position.
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        instance.set(Calendar.YEAR, position.getDate().getYear());
        instance.set(Calendar.MONTH, position.getDate().getMonth() - 1);
        instance.set(Calendar.DAY_OF_MONTH, position.getDate().getDay());
        instance.set(Calendar.HOUR_OF_DAY, position.getTime().getHour());
        instance.set(Calendar.MINUTE, position.getTime().getMinute());
        instance.set(Calendar.SECOND, position.getTime().getSecond());
        instance.set(Calendar.MILLISECOND, position.getTime().getMillisecond());

        return instance.getTimeInMillis();
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            // The cursor is not read here; finishing this query only triggers the final stats
            // write that sets the route type to ACTIVE.
            case TOKEN_QUERY_COORINDATES:
                saveStats();
                break;
            case TOKEN_QUERY_ROUTE:
                // Recovery needs the context that resetTripTypes passed as the cookie; without it,
                // the callback throws.
                if (cookie != null && cookie instanceof Context) {
                    restoreFromCursor(cursor, (Context) cookie);
                } else {
                    throw new UnsupportedOperationException("Missing context for trip log recovery");
                }
                break;
            default:
                throw new UnsupportedOperationException("Token: " + token + " is not supported");
        }
    }

    /**
     * Walks the stored coordinates in cursor order and drops rows whose implied speed from the
     * last kept row is negative or at least 200. It extends the bounds with each kept row, returns
     * a thinned point list, and stores the summed distance in pointCount.
     */
    static List<Point2> buildRouteSegments(Cursor cursor, TripLogSummaryActivity.RouteBounds sBounds) {
        int i = 0;
        int cursorCount = cursor.getCount();

        int speedMps = 0;
        // dt holds the previous kept row's time; its value of 1 is only overwritten, since the
        // first row skips the speed check.
        long dt = 1;

        List<Point2> pointList = new ArrayList<Point2>();

        float lastLat = Float.MAX_VALUE, lastLong = Float.MAX_VALUE;
        float dist = 0;
        float lat, lon;
        long timeMillis = 0;
        if (cursor.moveToFirst()) {
            do {
                lat = cursor.getFloat(cursor
                        .getColumnIndex("latitude"));
                lon = cursor.getFloat(cursor
                        .getColumnIndex("longitude"));
                cursor.getInt(cursor.getColumnIndex("elevation"));
                timeMillis = cursor.getLong(cursor.getColumnIndex("currentTime"));

                float distTemp = 0;
                if (!cursor.isFirst()) {
                    // Example: 300 distance units in a 1500 ms gap gives 300 / 1.5 = 200, so the
                    // row is dropped. A zero gap with a nonzero distance divides by 0.0, gives
                    // infinity, casts to Integer.MAX_VALUE and is dropped too.
                    distTemp = CoordinateConverter.distanceBetween(lastLat, lastLong, lat, lon);
                    // The gap counts in seconds with their fraction, so a 1500 ms gap counts as
                    // 1.5 s.
                    speedMps = (int) (distTemp / ((timeMillis - dt) / 1000.0));
                }
                if (speedMps < 0 || speedMps >= 200) {
                    Log.d("TripLogHelper", "dist: " + distTemp + " / v = " + speedMps);
                    // In a do-while loop, continue jumps to moveToNext, so a dropped row leaves
                    // the last position, the time and i unchanged.
                    continue;
                }
                dist += distTemp;
                sBounds.extendBounds(lat, lon);

                // i counts kept rows only. Above 500 rows, a point is added when i is 0, 5, 10 and
                // so on, which also covers the multiples of 10; with 500 rows or fewer, every kept
                // row becomes a point.
                if (cursorCount > 1000 && i % 10 == 0 ||
                        cursorCount > 500 && i % 5 == 0 ||
                        cursorCount <= 500) {
                    pointList.add(new Point2(CoordinateConverter.convertDegrees(lat),
                            CoordinateConverter.convertDegrees(lon)));
                }

                ++i;
                lastLat = lat;
                lastLong = lon;
                dt = timeMillis;
            } while (cursor.moveToNext());

        }
        sBounds.pointCount = (int) dist;
        return pointList;
    }

    /**
     * The counter starts at 0 on each trip start or restore, so the first update refreshes the
     * notification, then the 11th, the 21st and so on; it also counts calls made while no builder
     * exists.
     */
    private void updateNotification() {
        NaviApp naviApp = NaviApp.instance();
        NotificationCompat.Builder builder = naviApp.getNotificationBuilder();
        // refresh the notification only on every 10th update
        if (builder != null && notificationCounter % 10 == 0) {
            // When trip log notifications are off, the app name replaces the title and the text is
            // cleared.
            if (naviApp.isTripLogNotificationEnabled()) {
                builder.setContentTitle(naviApp.getResources().getString(R.string.TXT_TRIP_LOG))
                       .setContentText(getSummary());
            } else {
                builder.setContentTitle(naviApp.getResources().getString(R.string.app_name))
                       .setContentText(null);
            }
            naviApp.refreshNotification();

        }
        notificationCounter++;
    }

}
