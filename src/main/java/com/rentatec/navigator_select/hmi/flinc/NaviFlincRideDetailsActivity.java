package com.rentatec.navigator_select.hmi.flinc;

/**
 * STAND-IN for the details of a flinc ride (extra "INTENT_EXTRA_RIDE_ID"); no ride can be fetched
 * (see NaviFlincBaseMenuActivity).
 */
public class NaviFlincRideDetailsActivity extends NaviFlincBaseMenuActivity {
}
