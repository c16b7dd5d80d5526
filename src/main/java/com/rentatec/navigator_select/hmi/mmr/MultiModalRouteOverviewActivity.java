/*
 * Shows a multimodal route, read from MultiModalRouteCache, on a map before navigation starts.
 * onCreate frames the map on the route's bounding box, fills an itinerary bar, shows arrival and
 * total time, and adds the route's display elements to the kernel unless the intent marks it as
 * opened from navigation. The map fragment's resolution, size and touch callbacks share
 * initialResolution, which decides when the auto-zoom button shows and keeps the scale bar text
 * current. A compass image is rotated from orientation-sensor events, corrected with the device
 * rotation that an OrientationEventListener stores in the orientation field. Child results -10 and
 * -13 are passed on and close the screen.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.statistics.AnimationFactory;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_RefreshMode;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class MultiModalRouteOverviewActivity extends NavigatorBaseActivity {

    private NK_INaviKernel naviKernel;
    private NaviApp naviApp;
    private Route route;
    private List<com.garmin.navigation.route.Route> itinerary;
    private NaviMapFragment mapFragment;
    private LinearLayout itineraryBar;
    private ImageView scaleImage;
    private TextView scaleValue;
    private ImageView autoZoomButton;
    private ImageView zoomInButton, zoomOutButton;

    /**
     * Last device rotation in degrees reported by orientationListener. It stays -1 until a valid
     * reading arrives, and negative readings are ignored, so the last valid value is kept for the
     * compass corrections.
     */
    private int orientation = -1;

    private ImageView compassImage;

    private SensorManager sensorManager;
    private Sensor compassSensor;
    private SensorEventListener sensorListener;
    private OrientationEventListener orientationListener;

    private RotateAnimation rotateAnimation;

    /**
     * Angle of the previous compass animation, used as the start of the next one so the image
     * turns on from where it stopped.
     */
    private float lastRotation = 0;

    private AnimationFactory animationFactory;

    private Button startNavigationButton;

    /**
     * Reference resolution for the auto-zoom button; -1 means none has been recorded yet. It is
     * saved to and restored from the instance state under "initial_resolution".
     */
    private float initialResolution = -1;

    private DistanceFormatter distanceFormatter;
    NK_IProductInformation productInformation;

    /**
     * Set in onCreate only when the kernel is ready; onKeyDown uses it to remove the route
     * elements again.
     */
    private NK_IDisplayElementsManager displayElementsManager = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Remove the route's display elements from the map when leaving with BACK.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Elements are removed only when this screen added them; when opened from navigation,
            // onCreate skips adding them, so they are left on the map.
            final boolean startedFromNavigation = getIntent().getBooleanExtra("started_from_navigation", false);

            if (!startedFromNavigation) {
                displayElementsManager.removeAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from a child activity the map goes back to the default resolution, and that
        // becomes the new reference, so the auto-zoom button is hidden because the view already
        // matches it.
        if (mapFragment.isVisible()) {
            mapFragment.setResolution(NaviMapFragment.DEFAULT_RESOLUTION);
            initialResolution = mapFragment.getResolution();
            naviKernel.getDrawingEngine().redraw();
        }

        if (autoZoomButton != null) {
            autoZoomButton.setVisibility(View.INVISIBLE);
        }

        // Results -10 and -13 are forwarded to this activity's caller and the screen closes; -13
        // is also what startNavigation sets to report a started navigation.
        if (resultCode == -10) {
            setResult(-10);
            finish();
        }
        if (resultCode == -13) {
            setResult(-13);
            finish();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        naviApp = (NaviApp) getApplication();
        naviKernel = naviApp.getKernel();

        // Restoring the reference keeps the auto-zoom behaviour after the activity is recreated,
        // for example on rotation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("initial_resolution")) {
                initialResolution = savedInstanceState.getFloat("initial_resolution");
            }

        }

        // With no ready kernel, the start screen is launched with this intent and the activity
        // ends; the return skips all setup, so views, sensors and the display elements manager
        // stay null.
        if (naviApp.isKernelReady() == false) {
            /* do not show the UI if the app is not initialized */
            naviApp.startStartScreen(getIntent(), this);
            finish();
            return;
        } else {
            this.displayElementsManager = naviKernel.getDrawingEngine().getDisplayElementsManager();

            // The route must be in the shared cache before this activity starts; its result is
            // used without a null check.
            route = MultiModalRouteCache.instance.getRoute();
            itinerary = route.getItinerary();

            productInformation = naviKernel.getProductInformation();

            setToolbarTitle(R.string.STREETPILOT_ROUTE_OVERVIEW);

            setContentView(R.layout.mm_route_overview);

            zoomOutButton = (ImageView) findViewById(R.id.scroll_zoom_out);
            zoomInButton = (ImageView) findViewById(R.id.scroll_zoom_in);

            mapFragment = (NaviMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            mapFragment.setZoomButtons(zoomInButton, zoomOutButton);
            // The map is first centred on the last known coordinates and is centred again on the
            // route below when a bounding box exists.
            mapFragment.initCommonParams(naviKernel, naviApp.getLastCoordinates(), 4);
            com.garmin.route.geo.Segment boundingBox = route.getBoundingBox();
            // Alignment is disabled, the map is north-up and refresh is passive, so the overview
            // stays fixed and changes appear only through the explicit redraw() calls.
            naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
            naviKernel.getDrawingEngine().getAutoMapOptions().setMapOrientation(NK_MapOrientation.ORIENT_NORTH);
            naviKernel.getDrawingEngine().getAutoMapOptions().setRefreshMode(NK_RefreshMode.REFRESH_PASSIVE);

            if (boundingBox != null) {
                try {
                    // If converting or applying the bounding box throws, the error is only logged
                    // and the map stays on the last known coordinates.
                    NK_IBoundingBox naviKernelBoundingBox = MultiModalUtil.getRouteBoundingBox(boundingBox, naviKernel, naviApp);
                    mapFragment.initCommonParams(naviKernel, naviKernelBoundingBox.getCenter(), 4);
                    mapFragment.setBoundingBox(naviKernelBoundingBox);

                    refreshScale();
                    naviKernel.getDrawingEngine().redraw();
                } catch (Exception e) {
                    Log.d("RouteOverviewActivity", "Error when centering route!: " + e);
                }
            }

            mapFragment.setOnResolutionChangedListener(new NaviMapFragment.OnResolutionChangedListener() {

                @Override
                public void onResolutionChanged(float resolution) {
                    // Without a reference (-1) the button is hidden whatever the resolution.
                    if (initialResolution != -1) {
                        // The resolutions are compared to two decimal places. For example, 2.3
                        // and 2.9 give 230 against 290 and show the auto-zoom button.
                        if ((int) (resolution * 100) != (int) (initialResolution * 100)) {
                            if (!autoZoomButton.isShown()) {
                                autoZoomButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (autoZoomButton.isShown()) {
                                autoZoomButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (autoZoomButton.isShown()) {
                            autoZoomButton.setVisibility(View.GONE);
                        }
                    }

                    // The scale text is recomputed only while the scale bar is visible; in
                    // perspective view updateScale hides it.
                    if (scaleImage != null && scaleImage.isShown()) {
                        refreshScale();
                    }
                }
            });

            mapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener() {

                @Override
                public void onMapSizeChanged(int width, int height) {
                    // updateScale first decides visibility and style from the current view, then
                    // refreshScale computes the text for the new width.
                    updateScale();
                    refreshScale();
                }
            });

            mapFragment.setOnTouchListener(new MapTouchListener(naviKernel, 4) {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a touch down while the button is hidden, the current resolution becomes
                    // the reference, so a zoom away from it shows the button. While the button is
                    // shown the earlier reference is kept, so a click returns to it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!autoZoomButton.isShown()) {
                            initialResolution = mapFragment.getResolution();
                            return super.onTouch(v, event);
                        } else {
                            return super.onTouch(v, event);
                        }
                    } else {
                        return super.onTouch(v, event);
                    }

                }

            });
            mapFragment.getMapTouchListener().setContext(this);

            distanceFormatter = DistanceFormatter.getInstance(getApplicationContext());

            autoZoomButton = (ImageView) findViewById(R.id.autozoom);
            autoZoomButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In a tilted view the alignment is switched to centre-and-zoom before the
                    // reference resolution is restored; in the flat view only the resolution is
                    // reset.
                    if (naviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() != 0) {
                        naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_CENTER_AND_ZOOM);
                    }
                    mapFragment.setResolution(initialResolution);
                    naviKernel.getDrawingEngine().redraw();

                    autoZoomButton.setVisibility(View.INVISIBLE);
                    refreshScale();
                }
            });

            // itinerary
            itineraryBar = (LinearLayout) findViewById(R.id.mm_route_overview_bar);
            // remove any previous items
            itineraryBar.removeAllViews();
            // parse itinerary
            if (itinerary != null) {
                // Each leg gets its own TransportationTypeView; the second argument is true only
                // for the final entry, for example index 2 of three legs.
                for (int i = 0; i < itinerary.size(); i++) {
                    TransportationTypeView itineraryView = new TransportationTypeView(this);
                    itineraryView.setItineraryItem(itinerary.get(i), i == itinerary.size() - 1);
                    itineraryBar.addView(itineraryView);
                }
            }

            // compass
            compassImage = (ImageView) findViewById(R.id.compass_sm);
            compassImage.setVisibility(View.VISIBLE);

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The orientation sensor's events carry the azimuth in values[0] and the roll in
            // values[2], which CompassSensorListener reads.
            compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorListener = new CompassSensorListener();
            sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_UI);
            // This listener only records the device rotation; the compass listener reads it to
            // pick corrections.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation >= 0) {
                        MultiModalRouteOverviewActivity.this.orientation = orientation;
                    }
                }
            };
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            animationFactory = new AnimationFactory();

            registerCompassListener();

            showArrivalAndTotalTime();

            startNavigationButton = (Button) findViewById(R.id.start_navigation_button);
            startNavigationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startNavigation();
                }
            });


            // Same extra as in onKeyDown: from navigation the start button is hidden and the route
            // elements are not added.
            final boolean startedFromNavigation = getIntent().getBooleanExtra("started_from_navigation", false);
            if (startedFromNavigation) {
                startNavigationButton.setVisibility(View.GONE);
            } else {
                try {

                    // Each string from asDisplayElement is added as a separate element, and the
                    // returned id is only logged. An exception is logged, and any remaining
                    // strings are not added.
                    ListIterator<String> iterator = route.asDisplayElement().listIterator();
                    while (iterator.hasNext()) {
                        String multiModalRouteElement = iterator.next();
                        int id = this.displayElementsManager.addDisplayElement(multiModalRouteElement);
                        Log.d("RouteOverviewActivity", "MMR adding element id (1): " + id + ", string is " + multiModalRouteElement);
                    }

                } catch (Exception e) {
                    Log.e("RouteOverviewActivity", "routeUpdate ", e);
                }

                // Redraws so the added route elements become visible.
                naviKernel.getDrawingEngine().redraw();
            }
        }
    }

    @Override
    protected void onPause() {
        if (naviApp.isKernelReady()) {
            // Tracking is stopped only when GPS is enabled and the static GpsNmeaProvider.tracking
            // flag says it is running.
            if (true == naviApp.getGpsProvider().isGpsEnabled() && GpsNmeaProvider.tracking) {
                naviApp.getGpsProvider().stopTracking();
            }
        }
        // Both listeners stop while paused; onResume registers them again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is restarted only if the static flag says it is not already running.
        if (naviApp.isKernelReady() && !GpsNmeaProvider.tracking) {
            naviApp.getGpsProvider().startTracking();
        }
        registerCompassListener();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved without a reference, so a restore leaves initialResolution at -1.
        if (initialResolution != -1) {
            outState.putFloat("initial_resolution", initialResolution);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (!naviApp.isKernelReady()) {
            return;
        }
    }
    

    /**
     * The scale bar is used only in the flat view (perspective angle 0). Night style uses
     * pct_scale_night with the normal text style, any other style the black variant. scaleImage
     * and scaleValue are looked up only here in the flat branch, so they stay null, and
     * refreshScale does nothing, until a flat update has run.
     */
    private void updateScale() {
        if (naviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() == 0) {
            scaleImage = (ImageView) findViewById(R.id.scale);
            scaleValue = (TextView) findViewById(R.id.scale_value);
            if (naviKernel.getDrawingEngine().getDrawingOptions().getMapStyle() == NK_MapStyle.STYLE_NIGHT) {
                scaleImage.setImageResource(R.drawable.pct_scale_night);
                scaleValue.setTextAppearance(this, R.style.TextAppearance_Large_Normal);
            } else {
                scaleImage.setImageResource(R.drawable.pct_scale);
                scaleValue.setTextAppearance(this, R.style.TextAppearance_Large_Normal_Black);
            }

            scaleImage.setVisibility(View.VISIBLE);
            scaleValue.setVisibility(View.VISIBLE);
        } else {
            if (scaleImage != null && scaleValue != null) {
                scaleImage.setVisibility(View.GONE);
                scaleValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the compass listener if needed and registers it only when a SensorManager exists;
     * called from onCreate and onResume.
     */
    private void registerCompassListener() {
        if (sensorManager != null) {
            if (sensorListener == null) {
                sensorListener = new CompassSensorListener();
            }
            sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    class CompassSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float roll = event.values[2];
            float firstAngle = event.values[0];
            float angle = firstAngle;
            // In landscape, a roll between -90 and -45 adds 180, two device models get fixed
            // offsets, and then the first matching NaviApp flag applies in the order flipped,
            // quarter, half, landscape offset. Example: with compassRotatedHalf, rotation 90 and
            // azimuth 30, the angle becomes -150.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (roll > -90 && roll < -45) {
                    angle += 180.0f;
                }

                String device = android.os.Build.DEVICE;
                String model = android.os.Build.MODEL;
                boolean keyboardVisible = (Configuration.HARDKEYBOARDHIDDEN_NO == getResources().getConfiguration().hardKeyboardHidden);
                boolean u20 = (model.equalsIgnoreCase("U20i")) || (device.equalsIgnoreCase("SonyEricssonU20i"));

                if (u20 && keyboardVisible) {
                    angle -= 80.0f;
                }

                if (model.equalsIgnoreCase("LG-P920")) {
                    angle += 80.0f;
                }

                if (NaviApp.hasFlippedCompass()) {
                    if (MultiModalRouteOverviewActivity.this.orientation > 160 && MultiModalRouteOverviewActivity.this.orientation < 200) {
                        angle -= 180.0f;
                    }
                } else if (NaviApp.compassRotatedQuarter) {
                    if (MultiModalRouteOverviewActivity.this.orientation > 160 && MultiModalRouteOverviewActivity.this.orientation < 200) {
                        angle -= 90.0f;
                    } else {
                        angle += 90.0f;
                    }
                } else if (NaviApp.compassRotatedHalf) {
                    if (MultiModalRouteOverviewActivity.this.orientation < 180) {
                        angle -= 180.0f;
                    }
                } else if (NaviApp.compassLandscapeOffset) {
                    angle += 90.0f;
                }
            } else {
                // In portrait, a device rotation between 150 and 200 adds 180; the quarter flag
                // takes that back, and the half flag subtracts 90 below 180 and adds 90 otherwise.
                // Example: azimuth 10 at rotation 170 with no flags gives 190.
                if (MultiModalRouteOverviewActivity.this.orientation > 150 && MultiModalRouteOverviewActivity.this.orientation < 200) {
                    angle += 180.0f;
                }

                if (NaviApp.compassRotatedQuarter) {
                    if (MultiModalRouteOverviewActivity.this.orientation > 150 && MultiModalRouteOverviewActivity.this.orientation < 200) {
                        angle -= 180.0f;
                    }
                } else if (NaviApp.compassRotatedHalf) {
                    if (MultiModalRouteOverviewActivity.this.orientation < 180) {
                        angle -= 90.0f;
                    } else {
                        angle += 90.0f;
                    }
                }

            }
            // The angle is negated so the image turns against the heading; a heading of 90 rotates
            // the compass to -90.
            animateCompass(-(angle));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // we do nothing here
        }
    }

    /**
     * The animation runs from the previous angle to the new one; lastRotation is updated even when
     * there is no image to animate.
     */
    private void animateCompass(float degrees) {
        rotateAnimation = animationFactory.createRotation(degrees, lastRotation);
        lastRotation = degrees;
        if (compassImage != null) {
            compassImage.startAnimation(rotateAnimation);
        }
    }

    private void showArrivalAndTotalTime() {
        Date date = new Date();
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        // The arrival time is used as milliseconds for Date and shown in the device's 12- or
        // 24-hour time format.
        date.setTime(route.getArrivalTime());
        ((TextView) findViewById(R.id.arrival_time)).setText(timeFormat.format(date.getTime()));

        int totalTime = route.getTotalTime();
        ((TextView) findViewById(R.id.total_time)).setText(distanceFormatter.formatDuration(totalTime));
    }

    /**
     * The scale bar width is multiplied by the screen density and the map resolution, which the
     * conversions treat as metres. Example: resolution 2, density 1.5 and width 100 give 300
     * metres, 328 yards or about 984 feet. Any other unit leaves the text empty.
     */
    private void updateScaleText(float width) {
        if (scaleImage != null && scaleValue != null) {
            float density = this.getResources().getDisplayMetrics().density;
            float scaleValueFloat = mapFragment.getResolution() * (density * width);

            String scale = "";

            final NK_MeasurementUnit mu = naviKernel.getSettings().getMeasurementUnit();

            if (mu == NK_MeasurementUnit.UNIT_METER) {
                scale = distanceFormatter.formatDistance(mu, scaleValueFloat);
            } else if (mu == NK_MeasurementUnit.UNIT_YARD) {
                scale = distanceFormatter.formatDistance(mu, scaleValueFloat * 1.0936133f);
            } else if (mu == NK_MeasurementUnit.UNIT_FOOT) {
                scale = distanceFormatter.formatDistance(mu, scaleValueFloat * 3.28084f);
            }
            scaleValue.setText(scale);
        }
    }

    private void startNavigation() {

        // The location, is_demo and from_invalid_position extras are forwarded unchanged to the
        // navigation screen. This activity then sets -13 and finishes, so its caller learns that
        // navigation has started.
        byte[] multiModalDestinationBA = getIntent().getByteArrayExtra("location");
        boolean isDemo = getIntent().getBooleanExtra("is_demo", false);
        boolean fromInvalidPosition = getIntent().getBooleanExtra("from_invalid_position", false);
        Intent intent = new Intent(this, MultiModalNavigationActivity.class);
        intent.putExtra("is_demo", isDemo);
        intent.putExtra("from_invalid_position", fromInvalidPosition);
        intent.putExtra("location", multiModalDestinationBA);
        startActivityForResult(intent, 3);
        setResult(-13); // Indicate that a navigation was started
        finish();
    }

    private void refreshScale() {
        if (scaleImage != null && scaleValue != null) {
            // A laid-out width is used directly. Otherwise the work is posted to run after layout,
            // and if the width is still 0 the intrinsic width of pct_scale times the screen
            // density is used, for example 80 × 2 = 160.
            if (scaleImage.getWidth() > 0) {
                updateScaleText(scaleImage.getWidth());
            } else {
                scaleImage.post(new Runnable() {

                    @Override
                    public void run() {
                        float width = scaleImage.getWidth();
                        if (width == 0) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int intrinsicWidth = getResources().getDrawable(R.drawable.pct_scale).getIntrinsicWidth();
                            width = intrinsicWidth * metrics.density;
                        }
                        updateScaleText(width);
                    }
                });
            }
        }
    }
}
