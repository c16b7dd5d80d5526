/*
 * Exports trip log routes as GPX 1.1 track files into a "gpx" folder under the app's files
 * directory, then offers them to other apps. doInBackground selects either one route (routeId > 0)
 * or every route whose type equals the ACTIVE state value. For each route it queries the positions
 * ordered by _id and passes them to writeGpxFile, which writes one file per route and collects a
 * content URI in fileUris. onPostExecute then reads fileUris on the UI thread to build a share
 * intent for an app picker, or shows an error dialog. gpxDir is set in doInBackground and must
 * exist before writeGpxFile runs.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DialogFragmentUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class to export all gpx tracks to a file and share this file with other apps
 */
class GpxExportTask extends AsyncTask<Cursor, Void, Boolean> {

    private static final String TAG = GpxExportTask.class.getSimpleName();

    /**
     * Supplies the content resolver, files directory, FileProvider context and fragment manager,
     * and is used from both the background and UI threads.
     */
    private FragmentActivity activity;
    /**
     * Set by doInBackground; writeGpxFile throws if this directory is missing.
     */
    private File gpxDir;
    /**
     * Any value of 0 or below selects every ACTIVE route instead of a single one.
     */
    private long routeId;
    /**
     * Filled by writeGpxFile on the background thread, and read only in onPostExecute, which
     * AsyncTask runs after doInBackground has returned.
     */
    private ArrayList<Uri> fileUris;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    {
        // timestamps are written with a "Z" suffix, so they have to be formatted in UTC
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Stores -1 as the route id, which fails the routeId > 0 test, so every route of the ACTIVE
     * type is exported.
     */
    GpxExportTask(FragmentActivity activity) {
        this.activity = activity;
        this.routeId = -1;
        fileUris = new ArrayList<>();
    }

    /**
     * Constructor to export a single route
     */
    GpxExportTask(FragmentActivity activity, long routeId) {
        this.activity = activity;
        this.routeId = routeId;
        fileUris = new ArrayList<>();
    }

    /**
     * Returns false on a null route cursor, a directory that cannot be created, or any
     * IOException. Returns true when no route matches or every route was written. A true result
     * with no files still leads to the error dialog, because fileUris stays empty.
     */
    @Override
    protected Boolean doInBackground(Cursor... cursors) {
        String selection;
        String[] selectionArgs;
        if (routeId > 0) {
            selection = "_id = ?";
            selectionArgs = new String[] { String.valueOf(routeId) };
        } else {
            selection = "type = ?";
            selectionArgs = new String[] { String.valueOf(TripLogState.ACTIVE.getValue()) };
        }
        Cursor routeCursor = null;

        try {
            // Only the id and the name are read, to query positions and to name the file.
            routeCursor = activity.getContentResolver().query(NaviContract.TripLogRoutes.CONTENT_URI, new String[]{"_id", "name"},
                    selection, selectionArgs, null);

            if (routeCursor == null) {
                return false;
            }
            if (!routeCursor.moveToFirst()) {
                // no routes selected
                return true;
            }

            // create directory to export the gpx files to
            File filesDir = activity.getBaseContext().getFilesDir();
            // getCanonicalPath can throw an IOException, which the outer catch turns into false.
            gpxDir = new File(filesDir.getCanonicalPath() + File.separator + "gpx");
            if (!gpxDir.exists()) {
                if (!gpxDir.mkdir()) {
                    return false;
                }
            }

            // A do-while is used because moveToFirst has already placed the cursor on the first
            // route.
            do {
                long routeId = routeCursor.getLong(routeCursor.getColumnIndex("_id"));
                String routeName = routeCursor.getString(routeCursor.getColumnIndex("name"));

                // Reuses selection and selectionArgs, now to pick every position of this route.
                selectionArgs = new String[]{String.valueOf(routeId)};
                String[] projection = new String[]{
                        "latitude", "longitude",
                        "elevation", "currentTime"};
                selection = "route_id = ?";

                Cursor positionCursor = null;

                try {
                    // Sorting by _id gives the order the speed filter relies on when it compares
                    // each point with the last one written.
                    positionCursor = activity.getContentResolver().query(NaviContract.TripLogRoutePositions.CONTENT_URI,
                            projection, selection, selectionArgs, "_id ASC ");

                    // A route whose position query returns null gets no file, and the loop moves
                    // on to the next route.
                    if (positionCursor != null) {
                        try {
                            // Two names that sanitize to the same string write the same file, so
                            // the later one replaces the earlier but both URIs are added.
                            writeGpxFile(positionCursor, new File(gpxDir + File.separator + sanitizeFileName(routeName) + ".gpx"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // One failed file aborts the whole export, and URIs already collected
                            // are not shared, since the result is false.
                            return false;
                        }
                    }
                } finally {
                    if (positionCursor != null) {
                        positionCursor.close();
                    }
                }

            } while (routeCursor.moveToNext());
        } catch (IOException e) {
            return false;
        } finally {
            if (routeCursor != null) {
                routeCursor.close();
            }
        }
        return true;
    }

    /**
     * Writes a header stamped with the export time, then a trkpt for each accepted position, then
     * the closing tags. After that it registers the file's content URI. An empty cursor still
     * yields a valid file with an empty trkseg.
     */
    private void writeGpxFile(Cursor cursor, File gpxFile) throws IOException {
        BufferedWriter out = null;
        try {
            if (!gpxDir.exists()) {
                throw new IOException("Unexpected state: " + gpxDir.toString() + " should have been created before, but does not exist.");
            }

            // schema: http://www.topografix.com/GPX/1/1/gpx.xsd
            out = new BufferedWriter(new FileWriter(gpxFile));
            out.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n" +
                    "<gpx version=\"1.1\" creator=\"Rentatec Android\" " +
                    "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\" " +
                    "xmlns=\"http://www.topografix.com/GPX/1/1\" " +
                    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
                    "<time>%s</time>\n" +
                    "<trk>\n" +
                    "<trkseg>\n", formatTimestamp(System.currentTimeMillis())));

            // initial values
            float latitude = Float.MAX_VALUE;
            // The candidate variables always hold the last written point. The Float.MAX_VALUE
            // start values are never used, because the first row is written and copied into them
            // before any speed check.
            float latPrevCandidate = latitude;
            float longitude = Float.MAX_VALUE;
            float longPrevCandidate = longitude;
            long currentTime = 1;
            long timePrevCandidate = currentTime;
            int elevation;

            if (cursor.moveToFirst()) {
                do {
                    latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
                    longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
                    currentTime = cursor.getLong(cursor.getColumnIndex("currentTime"));
                    elevation = cursor.getInt(cursor.getColumnIndex("elevation"));

                    // Tested before isLast, so a cursor with a single row takes this branch.
                    if (cursor.isFirst()) {
                        // first point: write always
                        out.append(String.format("<trkpt lat=\"%1$s\" lon=\"%2$s\">\n" +
                                        "<ele>%3$s</ele>\n" +
                                        "<time>%4$s</time>\n" +
                                        "</trkpt>\n",
                                latitude, longitude, elevation, formatTimestamp(currentTime)));

                    } else if (cursor.isLast()) {

                        // last point: always create

                        out.append(String.format("<trkpt lat=\"%1$s\" lon=\"%2$s\">\n" +
                                        "<ele>%3$s</ele>\n" +
                                        "<time>%4$s</time>\n" +
                                        "</trkpt>\n",
                                latitude, longitude, elevation, formatTimestamp(currentTime)));
                        latitude = latPrevCandidate;
                        longitude = longPrevCandidate;
                        currentTime = timePrevCandidate;
                    } else {

                        // middle: only create if speed value is within range
                        int speedPonint = (int) (CoordinateConverter.calculateDistance(
                                latPrevCandidate,
                                longPrevCandidate,
                                latitude,
                                longitude) / ((currentTime - timePrevCandidate)/1000.0));

                        // The speed is the distance from the last written point divided by the
                        // elapsed seconds, fractions of a second included.
                        // For example, 500 over 10000 ms gives 500 / 10 = 50, so the
                        // point is kept. A negative or too-high speed drops the point.
                        if (0 <= speedPonint && speedPonint < 100) {
                            // Equal timestamps divide by 0.0. A nonzero distance gives Infinity,
                            // which casts to Integer.MAX_VALUE and is dropped. A zero distance
                            // gives NaN, which casts to 0 and is kept.
                            out.append(String.format("<trkpt lat=\"%1$s\" lon=\"%2$s\">\n" +
                                            "<ele>%3$s</ele>\n" +
                                            "<time>%4$s</time>\n" +
                                            "</trkpt>\n",
                                    latitude, longitude, elevation, formatTimestamp(currentTime)));
                        } else {
                            // The rejected point's values are replaced by the last written ones,
                            // so the next point is measured against a point that is really in the
                            // file.
                            Log.d(TAG, "saveFile: wrong point: " + longitude + "," + latitude + "time: " + currentTime);
                            latitude = latPrevCandidate;
                            longitude = longPrevCandidate;
                            currentTime = timePrevCandidate;
                        }
                    }
                    // update previous candidate values
                    latPrevCandidate = latitude;
                    // Whether the point was written or dropped, the candidates now match the last
                    // written point.
                    longPrevCandidate = longitude;
                    timePrevCandidate = currentTime;

                } while (cursor.moveToNext());
            }

            out.append("</trkseg>\n" +
                    "</trk>\n" +
                    "</gpx>");

            // If the activity is finishing or destroyed, the file stays on disk but is not offered
            // for sharing.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in one of its configured paths, or getUriForFile throws.
                fileUris.add(FileProvider.getUriForFile(activity.getBaseContext(), "com.rentatec.cruiser.provider.fileprovider", gpxFile));
            }
        } catch (IOException e) {
            // The error is logged here and rethrown, so doInBackground returns false.
            Log.e(TAG, e.getMessage(), e);
            throw e;
        } finally {
            if (out != null) {
                // Closing the writer flushes any buffered output, even after an error.
                out.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        super.onPostExecute(successful);
        // A destroyed fragment manager falls through to the else branch, which uses that same
        // manager to show the error dialog.
        if (successful && fileUris.size() > 0 && !activity.getSupportFragmentManager().isDestroyed()) {
            Intent intent = new Intent();
            intent.setType("application/gpx+xml");
            // A single file is sent with ACTION_SEND and a single stream extra. Several files are
            // sent with ACTION_SEND_MULTIPLE and a list of streams.
            if (fileUris.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }
            // Lets the chosen app read the content URIs without holding a permission of its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            AppPickerDialogFragment appPicker = AppPickerDialogFragment.newInstance(intent);
            appPicker.show(activity.getSupportFragmentManager(), appPicker.getTag());
        } else {
            DialogFragmentUtil.showDialog(activity.getSupportFragmentManager(), DialogFragmentUtil.createDialog(activity.getString(R.string.TXT_ERROR_OCCURRED)), null);
        }
    }

    /**
     * Replaces slash, colon and space with underscores. For example, "Trip 1/2: Home" becomes
     * "Trip 1_2: Home", then "Trip 1_2_ Home", then "Trip_1_2__Home".
     */
    private String sanitizeFileName(final String name) {
        return name.replace("/", "_").replace(":", "_").replace(" ", "_");
    }

    // time format such as 2012-09-12T04:33:03Z
    private String formatTimestamp(final long timestampInMillis) {
        // Both parts use UTC, so 0 ms gives "1970-01-01" + "T" + "00:00:00" + "Z".
        return dateFormat.format(new Date(timestampInMillis)) + "T" + timeFormat.format(new Date(timestampInMillis)) + "Z";
    }

}
