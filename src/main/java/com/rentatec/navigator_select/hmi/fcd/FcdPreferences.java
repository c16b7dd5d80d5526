package com.rentatec.navigator_select.hmi.fcd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the floating-car-data session in the preferences "fcd_preferences": whether it is
 * switched on ("fcd_enabled"), whether a session runs and how many waypoints it recorded.
 */
public class FcdPreferences {

    private final SharedPreferences preferences;

    public FcdPreferences(Context context) {
        preferences = context.getSharedPreferences("fcd_preferences", Context.MODE_PRIVATE);
    }

    public boolean isSessionStarted() {
        return preferences.getBoolean("session_started", false);
    }

    public void setSessionStarted(boolean started) {
        preferences.edit().putBoolean("session_started", started).apply();
    }

    public boolean canStartSession() {
        return preferences.getBoolean("fcd_enabled", true) && !isSessionStarted();
    }

    public int getWaypointCount() {
        return preferences.getInt("waypoint_count", 0);
    }

    public void addWaypoint() {
        preferences.edit().putInt("waypoint_count", getWaypointCount() + 1).apply();
    }
}
