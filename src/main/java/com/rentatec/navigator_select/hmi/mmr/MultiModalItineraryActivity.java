package com.rentatec.navigator_select.hmi.mmr;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garmin.navigation.route.Route2.RoutePosition;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * Show an itinerary in grouped views.
 */
public class MultiModalItineraryActivity extends NavigatorBaseActivity {

    private ItineraryAdapter adapter;
    private GroupListView itineraryList;
    private Route route;
    private boolean trackingMode;
    private boolean expansionState[];

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mm_navigation_itinerary);

        itineraryList = (GroupListView) findViewById(R.id.itinerary_group_list_view);
        adapter = new ItineraryAdapter(this);
        trackingMode = this.getIntent().getBooleanExtra("tracking_mode", false);

        // Expansion state exists only when the activity is recreated, and the key must match the
        // one in onSaveInstanceState.
        if (arg0!=null) {
            expansionState = arg0.getBooleanArray("com.garmin.android.apps.navigation.multimodal.mItemExpansionState");
        }

        // The route comes from the shared cache, not from the intent.
        route = MultiModalRouteCache.instance.getRoute();

        showItinerary(route);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("com.garmin.android.apps.navigation.multimodal.mItemExpansionState", adapter.getExpansions());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // Back closes the activity directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    private void loadRoute(Route route) {
        adapter.setRoute(route);

        // The adapter is attached only once, and later calls just give it the new route.
        if (itineraryList.getAdapter() == null) {
            itineraryList.setAdapter(adapter);
        }
    }

    /**
     * Inflate and show the route.
     *
     * @param route The route to show.
     */
    public void showItinerary(Route route) {
        this.route = route;

        RoutePosition position = new RoutePosition();

        Intent incomingIntent = this.getIntent();
        // The RoutePosition fields are reused here. distance holds the itinerary index and time
        // holds the maneuver index, and both default to 0.
        position.distance = incomingIntent.getIntExtra("currentItinerary", 0);
        position.time = incomingIntent.getIntExtra("currentManeuver", 0);
        adapter.setSelection(position.distance, position.time);

        int itineraryCount = route.getItinerary().size();
        boolean[] expansion;

        // Saved expansions are reused only if their length still matches the itinerary count.
        // Otherwise only the current itinerary starts expanded, and its index must be below the
        // count.
        if ( !(expansionState!=null && expansionState.length==itineraryCount) ) {
            expansion = new boolean[itineraryCount];
            expansion[position.distance] = true;
        } else {
            expansion = this.expansionState;
        }

        adapter.setExpansions(expansion);
        this.loadRoute(route);

        // The list position is one past the itinerary index, so itinerary 2 selects position 3.
        itineraryList.setSelection(position.distance + 1);
    }
}
