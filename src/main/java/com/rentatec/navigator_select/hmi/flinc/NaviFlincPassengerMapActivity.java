package com.rentatec.navigator_select.hmi.flinc;

/**
 * STAND-IN for the map of a passenger's pickup and drop-off (extras "dialog_title",
 * "match_coords", "dialog_width", "dialog_height"); no ride match can arrive (see
 * NaviFlincBaseMenuActivity).
 */
public class NaviFlincPassengerMapActivity extends NaviFlincBaseMenuActivity {
}
