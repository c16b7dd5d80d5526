/*
 * Shows the summary of one recorded trip, chosen by the route_id extra (−1 when absent). Loader 1
 * reads the trip's stored statistics into text views, and loader 2 reads its positions in
 * recording order. When the positions cursor arrives, loader 3 (TripLogLoader) builds map display
 * elements for the track and its start and end flags in the background, renders a thumbnail
 * bitmap, and returns a RouteBounds used to zoom and centre the map. The element ids it returns
 * are kept in fields so they can be removed again. The save button offers sharing as a GPX export
 * or as a photo with the statistics and thumbnail.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garmin.navigation.route.MapStyles;
import com.garmin.route.geo.Point2;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.hmi.photosharing.ShareImageActivity;
import com.rentatec.navigator_select.hmi.photosharing.ShareTarget;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_ScreenCoordinates;
import com.rentatec.nk.iface.NK_Speed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TripLogSummaryActivity extends NavigatorBaseActivity implements LoaderManager.LoaderCallbacks, AppPickerDialogFragment.AppPickerListener, TripLogShareActionPickerFragment.ShareActionListener {
    private NK_INaviKernel naviKernel;
    NK_IDisplayElementsManager displayManager;
    /**
     * Kernel display-element ids copied from RouteBounds when the track finishes loading; onPause
     * and onLoaderReset remove the overlay by these ids.
     */
    private int routeElementId;
    private int destinationFlagId;
    private int departureFlagId;
    private TextView distanceText;
    private TextView timeText;
    private TextView averageSpeedText;
    private TextView motionTimeText;
    private TextView maxSpeedText;
    private NaviMapFragment mapFragment;
    private NaviApp naviApp;
    /**
     * Read before a TripLogLoader is created and set back to false when one finishes or is reset;
     * while it is true, onCreateLoader returns null instead of a loader.
     */
    private AtomicBoolean loaderBusy = new AtomicBoolean(false);
    /**
     * Set from the loader's background thread by buildTrackOverlay; stays null until a track with
     * at least two points has loaded.
     */
    private Bitmap routeImage;
    /**
     * Resolution chosen by fitRouteToView; it is zero until then, and it is reapplied whenever the
     * map size changes.
     */
    private float mapResolution;

    /**
     * Background loader that turns the positions cursor into map overlays and returns a
     * RouteBounds; it keeps the activity as its context so it can hand the rendered thumbnail
     * back.
     */
    private static class TripLogLoader extends AsyncTaskLoader {
        private Cursor track;

        public TripLogLoader(Context context, NK_IDisplayElementsManager displayManager, Cursor track) {
            super(context);
            this.context = context;
            this.displayManager = displayManager;
            this.track = track;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not begin work on its own, so without forceLoad
            // loadInBackground would never run.
            forceLoad();
        }

        /**
         * Runs off the main thread; the RouteBounds it returns is delivered to the onLoadFinished
         * of the callbacks set up in startTrackLoader.
         */
        public Object loadInBackground() {
            return getRouteElementId();
        }

        /**
         * Renders each style setting as an XML child element and appends them into one string,
         * then wraps that string in a DisplayElement and registers it with the kernel's display
         * manager.
         */
        private RouteBounds buildTrackOverlay(Cursor track) {
            StringBuilder builder = new StringBuilder();
            builder.append(new MapStyles.XmlElement("Type", new MapStyles.StyleValue("polyline")).render());
            builder.append(new MapStyles.XmlElement("LineWidth", new MapStyles.StyleValue(8)).render());
            builder.append(new MapStyles.XmlElement("MaxResolution", new MapStyles.StyleValue(15000)).render());
            builder.append(new MapStyles.XmlElement("ZOrder", new MapStyles.StyleValue(0)).render());
            int defaultLineColor;
            // The line colour follows the vehicle profile: color_accent for motorbikes,
            // route_orange otherwise; only the red, green and blue channels are copied, so any
            // alpha in the resource colour is dropped.
            if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
                defaultLineColor = getContext().getResources().getColor(R.color.color_accent);
            } else {
                defaultLineColor = getContext().getResources().getColor(R.color.route_orange);
            }
            MapStyles.RgbColor lineColor = new MapStyles.RgbColor(Color.red(defaultLineColor), Color.green(defaultLineColor), Color.blue(defaultLineColor));
            builder.append(new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(lineColor)).render());

            // routeBounds is handed to buildRouteSegments; its extents and pointCount are read
            // later by fitRouteToView and onRouteBoundsLoaded, and nothing else here writes them.
            RouteBounds routeBounds = new RouteBounds();
            List<Point2> points = TripLogRecorder.buildRouteSegments(track, routeBounds);

            // With zero or one point there are no flags, no coordinates and no thumbnail, the flag
            // ids stay 0, and a polyline element without coordinates is still registered.
            if (points.size() > 1) {
                routeBounds.setDepartureFlagId(addFlagElement(points.get(0), "flag_departure.png"));
                routeBounds.setDestinationFlagId(addFlagElement(points.get(points.size() - 1), "flag_destination.png"));
                builder.append(new MapStyles.XmlElement("Coordinates", new MapStyles.StyleValue(points)).render());
                // The thumbnail is 225 pixels square with the default white stroke of width 7; a
                // context of any other type gets no image.
                if (context instanceof TripLogSummaryActivity) {
                    ((TripLogSummaryActivity) context).setRouteImage(RoutePathRenderer.renderRoute(225, points));
                }
            }
            // The returned id is the one the activity later removes in onPause and onLoaderReset.
            routeBounds.setRouteElementId(displayManager.addDisplayElement((new MapStyles.XmlElement("DisplayElement", new MapStyles.StyleValue(builder.toString()))).render()));
            return routeBounds;
        }

        private int addFlagElement(Point2 point, String drawableName) {
            // The %n$d markers are replaced as plain text with String.replace, not String.format,
            // so lon, lat and the file path go in as their string forms; the coordinates are
            // written longitude first.
            String flagSpec = "<DisplayElement><Type>image</Type><Visible>true</Visible><MaxResolution>20</MaxResolution><ZOrder>2</ZOrder><AnchorOffset>0,100</AnchorOffset><Path>%3$d</Path><Coordinates>%1$d,%2$d</Coordinates></DisplayElement>";
            flagSpec = flagSpec.replace("%1$d", "" + point.lon);
            flagSpec = flagSpec.replace("%2$d", "" + point.lat);
            // The flag image is referenced by a file path under the app's files directory.
            String path = this.getContext().getFilesDir() + File.separator + drawableName;
            flagSpec = flagSpec.replace("%3$d", path);
            return displayManager.addDisplayElement(flagSpec);
        }

        private Context context;
        private NK_IDisplayElementsManager displayManager;

        public RouteBounds getRouteElementId() {
            return buildTrackOverlay(track);
        }
    }

    /**
     * Result of TripLogLoader: the track's extents, with X holding longitude and Y holding
     * latitude, the three display-element ids, and a point count.
     */
    public static class RouteBounds {
        private boolean hasBounds;
        public int pointCount;

        /**
         * The first call sets all four extents to the given point; later calls only widen them, so
         * the box contains every point passed in so far.
         */
        public void extendBounds(float lon, float lat) {
            if (!hasBounds) {
                maxX = lon;
                minX = lon;
                maxY = lat;
                minY = lat;
                hasBounds = true;
            } else {
                minX = Math.min(lon, Math.min(minX, maxX));
                maxX = Math.max(lon, Math.max(minX, maxX));
                minY = Math.min(lat, Math.min(minY, maxY));
                maxY = Math.max(lat, Math.max(minY, maxY));
            }
        }
        private int routeElementId;
        private int destinationFlagId;
        private int departureFlagId;
        public float maxX;
        public float minX;
        public float minY;
        public float maxY;

        public int getRouteElementId() {
            return routeElementId;
        }

        public void setRouteElementId(int elementId) {
            routeElementId = elementId;
        }

        public int getDestinationFlagId() {
            return destinationFlagId;
        }

        public void setDestinationFlagId(int elementId) {
            destinationFlagId = elementId;
        }

        public int getDepartureFlagId() {
            return departureFlagId;
        }

        public void setDepartureFlagId(int elementId) {
            departureFlagId = elementId;
        }

        /**
         * NK_Coordinates is built with the Y (latitude) value first, the same argument order used
         * in getPaddedDiagonal.
         */
        public NK_Coordinates getCenter() {
            return new NK_Coordinates((minY + maxY) / 2f, (minX + maxX) / 2f);
        }

        public float getDiagonal() {
            return getPaddedDiagonal(0);
        }


        /**
         * Measures the top edge (at maxY, from minX to maxX) plus padding and the right edge (at
         * maxX, from maxY to minY), then returns the hypotenuse, so padding enters only the
         * horizontal leg. For example, edges of 3000 and 4000 with no padding give 5000, in
         * whatever units CoordinateConverter.getDistance returns.
         */
        public float getPaddedDiagonal(float padding) {
            double l = CoordinateConverter.getDistance(new NK_Coordinates(maxY, minX), new NK_Coordinates(maxY, maxX)) + padding;
            double w = CoordinateConverter.getDistance(new NK_Coordinates(maxY, maxX), new NK_Coordinates(minY, maxX));

            return (float) Math.sqrt(Math.pow(l, 2d) + Math.pow(w, 2d));
        }

        public int getPointCount() {
            return pointCount;
        }
    }

    /**
     * Receives the results of loaders 1 and 2, both cursors; loader 3 reports through its own
     * callbacks in startTrackLoader.
     */
    public void onLoadFinished(Loader loader, Object o) {
        populateSummary(loader, (Cursor) o);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_log_summary);
        setToolbarTitle(R.string.TXT_TRIP_LOG);
        // Save opens the share action picker, whose choice comes back through
        // onShareActionSelected.
        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                TripLogShareActionPickerFragment fragment = new TripLogShareActionPickerFragment();
                fragment.show(fragmentManager, fragment.getTag());
            }
        });
        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        naviApp = (NaviApp) getApplication();
        naviKernel = naviApp.getKernel();
        naviApp.initProductInfo();

        mapFragment = (NaviMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        MapTouchListener touchListener = new MapTouchListener(naviKernel, 7);
        touchListener.setOnLongClickListener(new MapTouchListener.OnLongClickListener() {
            @Override
            public boolean onLongClick(NK_ScreenCoordinates screenCoordinates) {
                return true;
            }
        });
        mapFragment.setOnTouchListener(touchListener);
        mapFragment.initCommonParams(naviKernel, naviApp.getLastCoordinates(), 7);
        // On a size change the resolution fitted to the route is set again; while mapResolution is
        // still 0, before fitRouteToView has run, the kernel's resolution is left unchanged.
        mapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener() {
            @Override
            public void onMapSizeChanged(int i, int i2) {
                if(mapResolution > 0) {
                    naviKernel.getDrawingEngine().getViewControl().setResolution(mapResolution);
                }
            }
        });

        naviApp.enableTrafficHide(mapFragment);

        // The same manager is passed to TripLogLoader and used in onPause, so overlays added in
        // the background are removed through it.
        displayManager = naviKernel.getDrawingEngine().getDisplayElementsManager();

        distanceText = (TextView) findViewById(R.id.text_travel_distance);
        timeText = (TextView) findViewById(R.id.text_travel_time);
        averageSpeedText = (TextView) findViewById(R.id.text_average_speed);
        motionTimeText = (TextView) findViewById(R.id.text_motion_time);
        maxSpeedText = (TextView) findViewById(R.id.text_max_speed);

        // Both loaders share one Bundle holding the route id.
        Bundle args = new Bundle();
        args.putLong("route_id", getIntent().getLongExtra("route_id", -1));
        getSupportLoaderManager().initLoader(1, args, this);
        getSupportLoaderManager().initLoader(2, args, this);
    }

    /**
     * Loader 1 selects the trip's statistics row by _id, and loader 2 selects its positions by
     * route_id ordered by _id ascending, so the track is read in recording order. Any other id
     * returns null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String routeId[] = {"" + args.getLong("route_id")};
        switch (id) {
            case 1:
                String cols[] = {"_id", "name", "average_speed", "max_speed", "total_time", "travel_time", "travel_distance"};
                loader = new CursorLoader(this, NaviContract.TripLogRoutes.CONTENT_URI, cols, "_id = ?", routeId, null);
                break;
            case 2:
                String coordinateCols[] = {"latitude", "longitude", "elevation", "currentTime"};
                loader = new CursorLoader(this, NaviContract.TripLogRoutePositions.CONTENT_URI, coordinateCols, "route_id = ?", routeId, "_id ASC ");
                break;
        }
        return loader;
    }

    public void onLoaderReset(Loader loader) {

    }

    public void populateSummary(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                // If there is no row for this id, the text views keep their previous contents.
                if (cursor.moveToFirst()) {
                    DistanceFormatter distanceFormatter = DistanceFormatter.getInstance(this);
                    // Stored speeds are read as integers tagged UNIT_METER and converted to the
                    // user's measurement unit before formatting.
                    NK_Speed averageSpeed = new NK_Speed(cursor.getInt(cursor.getColumnIndex("average_speed")), NK_MeasurementUnit.UNIT_METER);
                    NK_Speed maxSpeed = new NK_Speed(cursor.getInt(cursor.getColumnIndex("max_speed")), NK_MeasurementUnit.UNIT_METER);
                    final NK_MeasurementUnit measurementUnit = naviKernel.getSettings().getMeasurementUnit();
                    averageSpeedText.setText(distanceFormatter.formatSpeed(DistanceFormatter.convertSpeed(averageSpeed, measurementUnit)));
                    maxSpeedText.setText(distanceFormatter.formatSpeed(DistanceFormatter.convertSpeed(maxSpeed, measurementUnit)));
                    long travelTime = cursor.getLong(cursor.getColumnIndex("travel_time"));
                    long totalTime = cursor.getLong(cursor.getColumnIndex("total_time"));
                    motionTimeText.setText(distanceFormatter.formatDuration(travelTime));
                    timeText.setText(distanceFormatter.formatDuration(totalTime));
                    float distance = distanceFormatter.convertDistance(cursor.getInt(cursor.getColumnIndex("travel_distance")), measurementUnit);
                    distanceText.setText(distanceFormatter.formatDistance(measurementUnit, distance));
                    setToolbarTitle(TripLogRecorder.formatTripTimeRange(cursor.getString(cursor.getColumnIndex("name")), totalTime, getApplicationContext()));
                }
                break;
            case 2:
                // The positions cursor is passed on to the background loader rather than read
                // here.
                startTrackLoader(cursor);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the route and flag elements by the ids saved in onRouteBoundsLoaded, then clears
        // the display manager.
        displayManager.removeDisplayElement(routeElementId);
        displayManager.removeDisplayElement(departureFlagId);
        displayManager.removeDisplayElement(destinationFlagId);
        displayManager.removeAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the enableTrafficHide call in onCreate.
        naviApp.disableTrafficHide(mapFragment);
    }

    @Override
    public void onClick(String pDialogName, int pCmdRes, Bundle pArgs) {
        // Clicks from dialog_save_for_export are ignored; all other dialogs go to the base
        // handler.
        if (!"dialog_save_for_export".equals(pDialogName)) {
            super.onClick(pDialogName, pCmdRes, pArgs);
        }
    }

    @Override
    public void onDismiss(String s) {

    }

    @Override
    public void onCancel(String s) {

    }

    /**
     * Copies the texts currently shown in four of the views (motion time is left out), so the
     * result reflects whatever the loaders have filled in by the time it is called.
     */
    private ArrayList<StatsItem> buildStatsItems() {
        ArrayList<StatsItem> items = new ArrayList<StatsItem>();
        items.add(new StatsItem(R.drawable.triplog_distance, distanceText.getText().toString()));
        items.add(new StatsItem(R.drawable.triplog_time, timeText.getText().toString()));
        items.add(new StatsItem(R.drawable.triplog_avgspeed, averageSpeedText.getText().toString()));
        items.add(new StatsItem(R.drawable.triplog_maxspeed, maxSpeedText.getText().toString()));
        return items;
    }

    public ArrayList<TripLogShareActionPickerFragment.ShareAction> buildShareActions() {
        ArrayList<TripLogShareActionPickerFragment.ShareAction> list = new ArrayList<TripLogShareActionPickerFragment.ShareAction>();
        list.add(new TripLogShareActionPickerFragment.ShareAction(R.string.TXT_PHOTO_WITH_STATISTICS, R.drawable.icon_share_photo));
        list.add(new TripLogShareActionPickerFragment.ShareAction(R.string.TXT_GPX, R.drawable.icon_share_gpx));
        return list;
    }

    @Override
    public void onShareActionSelected(int res) {
        // The string resource id of the chosen action serves as the key, matching the ids used in
        // buildShareActions.
        switch (res) {
            case R.string.TXT_GPX:
                GpxExportTask task = new GpxExportTask(this, getIntent().getLongExtra("route_id", -1));
                // execute is called with an empty Cursor array, so no cursor is handed to the
                // task.
                task.execute(new Cursor[0]);
                break;
            case R.string.TXT_PHOTO_WITH_STATISTICS:
                Intent i = ShareImageActivity.createIntent(this, buildStatsItems());
                i.putExtra("route_id", getIntent().getLongExtra("route_id", -1));
                // routeImage is null if the track had fewer than two points or has not finished
                // loading.
                i.putExtra("route_image", routeImage);

                startActivity(i);
                break;
        }
    }

    @Override
    public void launchShareTarget(ShareTarget target, Intent intent) {
        // Targets the chosen app's activity directly by its package and class name.
        intent.setClassName(target.getActivityInfo().packageName, target.getActivityInfo().name);
        startActivity(intent);
    }

    private void setRouteImage(Bitmap bitmap) {
        routeImage = bitmap;
    }

    private void startTrackLoader(final Cursor cursor) {
        final TripLogSummaryActivity activity = this;
        // restartLoader with id 3 replaces any earlier track loader, so each positions cursor
        // starts a fresh build.
        getSupportLoaderManager().restartLoader(3, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(Loader loader, Object o) {
                onRouteBoundsLoaded(loader, (RouteBounds) o);
            }

            @Override
            public Loader onCreateLoader(int i, Bundle bundle) {
                return loaderBusy.get() ? null : new TripLogLoader(activity, displayManager, cursor);
            }

            // Saves the element ids for later removal, fits the map to the route, and writes
            // distanceText from getPointCount(); since populateSummary also writes distanceText,
            // whichever callback runs last decides what is shown.
            public void onRouteBoundsLoaded(Loader<RouteBounds> loader, RouteBounds routeBounds) {
                routeElementId = routeBounds.getRouteElementId();
                destinationFlagId = routeBounds.getDestinationFlagId();
                departureFlagId = routeBounds.getDepartureFlagId();
                fitRouteToView(routeBounds);
                DistanceFormatter distanceFormatter = DistanceFormatter.getInstance(activity);
                NK_MeasurementUnit measurementUnit = naviKernel.getSettings().getMeasurementUnit();
                float distanceDisplay = distanceFormatter.convertDistance(routeBounds.getPointCount(), measurementUnit);
                distanceText.setText(distanceFormatter.formatDistance(measurementUnit, distanceDisplay));
                loaderBusy.set(false);
            }

            @Override
            public void onLoaderReset(Loader loader) {
                // On reset the overlay elements are removed by their saved ids and the map is
                // redrawn.
                displayManager.removeDisplayElement(routeElementId);
                displayManager.removeDisplayElement(departureFlagId);
                displayManager.removeDisplayElement(destinationFlagId);
                naviKernel.getDrawingEngine().redraw();
                loaderBusy.set(false);
            }
        });
    }

    /**
     * Sets the map resolution so the whole route plus room for a flag marker fits the view, then
     * centres the map on the middle of the bounds.
     */
    private void fitRouteToView(RouteBounds routeBounds) {
        final float DEFAULT_RESOLUTION = 0.152f;
        NK_IViewControl viewControl = naviKernel.getDrawingEngine().getViewControl();
        final NK_ScreenCoordinates mapSize = viewControl.getSize();
        float boundsDiagonal = routeBounds.getDiagonal();
        // scale is distance per pixel for the unpadded diagonal, taken on whichever screen axis
        // needs more distance per pixel.
        final float scale = Math.max(boundsDiagonal / mapSize.getX(), boundsDiagonal / mapSize.getY());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read and no pixels are allocated; the
        // flag's pixel height is converted to distance by scale and used as padding.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.flag_destination, options);
        int markerSize = options.outHeight;
        float paddedDiagonal = routeBounds.getPaddedDiagonal(markerSize * scale);
        float newResolution = Math.max(paddedDiagonal / mapSize.getX(), paddedDiagonal / mapSize.getY());

        // Adds a 10% margin, then floors the result at 0.152. Example: a 1000×500 map and a
        // diagonal of 5000 (legs 3000 and 4000) give scale 10; a 60-pixel flag pads the 3000 leg
        // to 3600, the padded diagonal is about 5381, and max(5.38, 10.76) = 10.76 becomes about
        // 11.84.
        newResolution += newResolution * 0.1f;
        if (newResolution < DEFAULT_RESOLUTION)
            newResolution = DEFAULT_RESOLUTION;
        viewControl.setResolution(newResolution);
        // Stored so onMapSizeChanged can apply it again.
        mapResolution = newResolution;
        viewControl.setPosition(routeBounds.getCenter());
        naviKernel.getDrawingEngine().redraw();
    }
}
