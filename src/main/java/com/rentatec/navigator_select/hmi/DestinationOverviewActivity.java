/*
 * Resolves one destination from the intent and shows its name and address; when the kernel is
 * loaded it also builds a target list and lets RouteSummary calculate the route for a summary
 * line. locationBytes is the form in which the destination travels: it is read from the extra or
 * derived from a saved home or work location, and each button passes it on. For ADD_INTERIM the
 * saved target list is restored first and the new target goes in ahead of its last entry. The
 * start button then saves that list and asks NavigationActivity to restore it.
 */
package com.rentatec.navigator_select.hmi;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRoutingActivity;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRoutingListener;
import com.rentatec.nk.iface.NK_IRoutingProgress;
import com.rentatec.nk.iface.NK_IRoutingResult;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_RoutingResultCode;
import com.rentatec.nk.iface.NK_Time;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.navigator_select.util.RoutingErrorMessages;

/**
 * The destination before the guidance starts: the location handed in ("location", the bytes of
 * NaviApp.targetBytesFor), or the saved home/work address for the actions TAKE_ME_HOME and
 * TAKE_ME_TO_WORK. Its name and address are shown; "start" opens NavigationActivity with it and
 * the route profile ("route_profile") if one was handed in. A location handed in is stored as the
 * latest recent destination; "save" names it as a favourite (SaveDestinationActivity).
 */
public class DestinationOverviewActivity extends NavigatorBaseActivity {

    static final String ACTION_TAKE_ME_HOME = "android.intent.action.rentatec.TAKE_ME_HOME";
    static final String ACTION_TAKE_ME_TO_WORK = "android.intent.action.rentatec.TAKE_ME_TO_WORK";
    /** The location joins the running route (the saved target list) before its destination. */
    static final String ACTION_ADD_INTERIM = "android.intent.action.rentatec.ADD_INTERIM";

    /**
     * Serialized destination passed to the following screens; it can be non-null while location is
     * null, when the extra was given but could not be restored.
     */
    private byte[] locationBytes;
    /**
     * Target list behind the route summary; null without a kernel or without a location, which the
     * start button checks before taking the ADD_INTERIM path.
     */
    private NK_ITargetList targets;
    private RouteSummary summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_overview);
        setToolbarTitle(R.string.TXT_DESTINATION_OVERVIEW);
        NaviApp app = (NaviApp) getApplication();
        Intent intent = getIntent();
        NK_ILocation location = null;
        // The home and work actions take precedence over a "location" extra; their location has no
        // bytes yet, so those are made just below.
        if (ACTION_TAKE_ME_HOME.equals(intent.getAction())) {
            location = app.getHomeLocationById(1);
        } else if (ACTION_TAKE_ME_TO_WORK.equals(intent.getAction())) {
            location = app.getHomeLocationById(2);
        } else if (intent.hasExtra("location")) {
            locationBytes = intent.getByteArrayExtra("location");
            location = app.restoreLocation(locationBytes);
        }
        // Only a home or work location reaches this, because a "location" extra has already set
        // locationBytes.
        if (location != null && locationBytes == null) {
            locationBytes = app.targetBytesFor(location);
        }

        TextView name = (TextView) findViewById(R.id.destination_name);
        TextView address = (TextView) findViewById(R.id.destination_address);
        View start = findViewById(R.id.start_navigation);
        if (location == null) {
            name.setText(R.string.TXT_NO_DESTINATION);
            start.setEnabled(false);
        } else {
            // A POI name is preferred as the title; for a plain address the street name is used.
            name.setText(location.getPoiName() != null && !location.getPoiName().isEmpty()
                    ? location.getPoiName() : location.getStreetName());
            // With street S, house number N, post code P and city C this shows "S N, P C"; empty
            // or null parts drop out together with their separator.
            address.setText(join(join(location.getStreetName(), location.getHouseNumber(), " "),
                    join(location.getPostCode(), location.getCityName(), " "), ", "));
            // the route to it (with the running route's targets for ADD_INTERIM), from the current position
            final DestinationStore store = new DestinationStore(this);
            // The stop is treated as interim only when the action asks for it and a saved list
            // exists; otherwise the new location is routed on its own.
            final boolean interim = ACTION_ADD_INTERIM.equals(intent.getAction()) && store.hasSavedDestinations();
            if (app.getKernel() != null) {
                targets = app.getKernel().createTargetList();
                if (interim) {
                    store.restoreTargetList(targets);
                }
                NK_ITarget target = app.restoreTarget(locationBytes);
                if (target != null) {
                    // The index is count minus one, clamped at 0: with a restored list of 3
                    // targets the new one goes in at index 2, ahead of the entry that was last;
                    // with an empty list it goes in at index 0.
                    targets.insertTarget(Math.max(0, targets.getCount() - 1), target);
                }
                // RouteSummary starts the calculation in its constructor, so the summary text is
                // filled in later by the routing callback.
                summary = new RouteSummary(app, targets, (TextView) findViewById(R.id.destination_route_summary));
            }
        }
        // The public transport entry appears only with a location and at least one of the two MMR
        // features.
        if (location != null && (app.supportsFeature("SELECT_MMR") || app.supportsFeature("LIVE_MMR"))) {
            View publicTransport = findViewById(R.id.destination_public_transport);
            publicTransport.setVisibility(View.VISIBLE);
            publicTransport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // without a GPS position the routes start at the last one resolved (demo), if there is one
                    Intent routing = new Intent(DestinationOverviewActivity.this, MultiModalRoutingActivity.class);
                    routing.putExtra("location", locationBytes);
                    routing.putExtra("is_demo", ((NaviApp) getApplication()).getLastCoordinates() == null
                            && MultiModalRoutingActivity.cachedLocation != null);
                    startActivity(routing);
                }
            });
        }
        // Only intents that carry "location" are recorded, and the null savedInstanceState check
        // keeps a recreated activity from inserting the same entry again.
        if (location != null && intent.hasExtra("location") && savedInstanceState == null) {
            // the destination picked is the latest of the recent destinations
            ContentValues recent = new ContentValues();
            recent.put("geo_item", locationBytes);
            getContentResolver().insert(NaviContract.Recents.CONTENT_URI, recent);
        }
        View save = findViewById(R.id.save_destination);
        // Save is disabled without a resolved location, so no unresolved destination is offered
        // for saving.
        save.setEnabled(location != null);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favourite = new Intent(DestinationOverviewActivity.this, SaveDestinationActivity.class);
                favourite.putExtra("location", locationBytes);
                startActivity(favourite);
            }
        });
        final String routeProfile = intent.getStringExtra("route_profile");
        ((TextView) findViewById(R.id.destination_route_profile)).setText(routeProfile);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigation = new Intent(DestinationOverviewActivity.this, NavigationActivity.class);
                // More than one target means the restored route plus the new stop; if only the new
                // target is in the list, the start falls back to a plain "location" start.
                if (ACTION_ADD_INTERIM.equals(getIntent().getAction()) && targets != null && targets.getCount() > 1) {
                    // the running guidance starts again with the new stop
                    new DestinationStore(DestinationOverviewActivity.this).saveTargetList(targets);
                    navigation.putExtra("restore_nav", true);
                    // CLEAR_TOP together with SINGLE_TOP reuses a NavigationActivity already on
                    // the back stack instead of stacking a second one.
                    navigation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    navigation.putExtra("location", locationBytes);
                }
                // "home" is true only for TAKE_ME_HOME, not for TAKE_ME_TO_WORK.
                navigation.putExtra("home", ACTION_TAKE_ME_HOME.equals(getIntent().getAction()));
                navigation.putExtra("skip_my_routes", true);
                if (routeProfile != null) {
                    navigation.putExtra("route_profile", routeProfile);
                }
                startActivity(navigation);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // summary is null when there was no kernel or no location; release detaches its listener
        // so a later result no longer reaches this screen.
        if (summary != null) {
            summary.release();
        }
        super.onDestroy();
    }

    /** A time of the kernel in milliseconds, 0 without one. */
    static long millis(NK_Time time) {
        return time == null ? 0 : AltitudeConverter.toMillis(time);
    }

    /**
     * Calculates the route through a target list from the current position, with the stored route
     * options, and shows its length and duration, or the message of the routing error.
     */
    public static class RouteSummary implements NK_IRoutingListener {

        private final TextView view;
        private final NK_IRouteCalculator calculator;

        public RouteSummary(NaviApp app, NK_ITargetList targets, TextView view) {
            this.view = view;
            // The calculator gets the stored region options and the live traffic setting before it
            // calculates.
            calculator = app.getKernel().createRouteCalculator();
            RegionSettings.getInstance(app).applyTo(calculator, app.isLiveTrafficEnabled());
            // The listener is attached before calculate is called, so the finished callback
            // reaches this object.
            calculator.attachListener(this);
            view.setText(R.string.TXT_ROUTE_CALCULATING);
            calculator.calculate(targets);
        }

        public void release() {
            // Detaching stops further callbacks to this object.
            calculator.detachListener(this);
        }

        @Override
        public boolean synchronize(int id) {
            return false;
        }

        @Override
        public void calculationStarted() {
        }

        @Override
        public void progressUpdated(NK_IRoutingProgress progress) {
        }

        @Override
        public void calculationFinished(final NK_IRoutingResult result) {
            // The result is posted to the view's thread, so the text is changed on the UI thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Any result code other than success shows the matching error text from
                    // RoutingErrorMessages.
                    if (result.getResultCode() == NK_RoutingResultCode.ROUTING_SUCCESS) {
                        NK_IRoute route = result.getRoute();
                        DistanceFormatter formatter = DistanceFormatter.getInstance(view.getContext());
                        view.setText(view.getContext().getString(R.string.TXT_ROUTE_SUMMARY,
                                formatter.formatDistance(route.getLength()), formatter.formatTime(millis(route.getDuration()))));
                    } else {
                        view.setText(RoutingErrorMessages.getErrorStringRes(result.getResultCode()));
                    }
                }
            });
        }
    }

    /**
     * Null and empty count as absent: both present gives first, separator, second; only one
     * present gives that one alone; neither gives an empty string.
     */
    private static String join(String first, String second, String separator) {
        boolean hasFirst = first != null && !first.isEmpty();
        boolean hasSecond = second != null && !second.isEmpty();
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        return hasFirst ? first : (hasSecond ? second : "");
    }
}
