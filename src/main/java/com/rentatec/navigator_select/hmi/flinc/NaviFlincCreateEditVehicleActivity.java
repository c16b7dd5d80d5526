package com.rentatec.navigator_select.hmi.flinc;

/**
 * STAND-IN for creating or editing a vehicle of the flinc account (extra
 * "INTENT_EXTRA_VEHICLE_FOR_UPDATE"); no account can be signed in to (see
 * NaviFlincBaseMenuActivity).
 */
public class NaviFlincCreateEditVehicleActivity extends NaviFlincBaseMenuActivity {
}
