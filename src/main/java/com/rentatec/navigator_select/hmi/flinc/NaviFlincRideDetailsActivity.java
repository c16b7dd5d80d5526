/*
 * Fetches the ride in onCreate and fills three text rows from it. Any FlincAPIException leaves
 * those rows empty and puts the SDK's message in a fourth.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;

import java.text.DateFormat;

import org.flinc.base.data.FlincRideOffer;
import org.flinc.base.exception.FlincAPIException;

/**
 * The flinc ride of a ride link (extra "INTENT_EXTRA_RIDE_ID"), loaded through the SDK: its
 * route, departure and driver, or the SDK's answer when it can't be loaded.
 */
public class NaviFlincRideDetailsActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flinc_ride_details);
        // The id appears in the title as it was handed in, even when the ride can't be loaded.
        String rideId = getIntent().getStringExtra("INTENT_EXTRA_RIDE_ID");
        setToolbarTitle(getString(R.string.TXT_FLINC_RIDE, rideId));
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        try {
            // The call returns the ride itself, so all rows are filled before onCreate ends.
            FlincRideOffer ride = ((NaviApp) getApplication()).getFlincApplication(this).getRideOffer(rideId);
            ((TextView) findViewById(R.id.flinc_ride_route)).setText(getString(R.string.TXT_FLINC_RIDE_ROUTE,
                    ride.getStartWaypoint().getFormattedAddress(), ride.getDestinationWaypoint().getFormattedAddress()));
            ((TextView) findViewById(R.id.flinc_ride_time)).setText(getString(R.string.TXT_FLINC_RIDE_TIME,
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(ride.getDepartureTime())));
            ((TextView) findViewById(R.id.flinc_ride_driver)).setText(getString(R.string.TXT_FLINC_RIDE_DRIVER,
                    ride.getUser().getFullName()));
        } catch (FlincAPIException e) {
            // The ride id is logged with the message, so a failed link can be traced.
            FlincLog.log("ride " + rideId + " not loaded: " + e.getLocalizedMessage());
            ((TextView) findViewById(R.id.flinc_ride_message)).setText(e.getLocalizedMessage());
        }
    }
}
