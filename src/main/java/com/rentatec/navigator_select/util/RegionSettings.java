package com.rentatec.navigator_select.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_VehicleType;

/**
 * The route profile settings in the default preferences: the vehicle the routes are made for
 * ("vehicle_type", an NK_VehicleType ordinal) and the speed profile.
 */
public class RegionSettings {

    public final String vehicleTypeKey = "vehicle_type";
    // Routing settings of a loaded route (RouteManager): ordinals as strings, except the boolean.
    public final String routeProfileKey = "route_profile";
    public final String motorwaysKey = "motorways";
    public final String tollRoadsKey = "toll_roads";
    public final String ferriesKey = "ferries";
    public final String carTrainsKey = "car_trains";
    public final String timeRestrictedRoadsKey = "time_restricted_roads";

    /** The route profile; ROUTE_DEFAULT leaves the choice to the vehicle's settings. */
    public enum RouteProfile {
        ROUTE_DEFAULT, ROUTE_FAST, ROUTE_OPTIMUM, ROUTE_SHORT, ROUTE_SCENIC
    }

    private static RegionSettings instance;

    private final Context context;
    private final SharedPreferences preferences;

    private RegionSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized RegionSettings getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RegionSettings(context.getApplicationContext());
        }
        return instance;
    }

    public NK_VehicleType getVehicleType() {
        int ordinal;
        try {
            ordinal = Integer.parseInt(preferences.getString(vehicleTypeKey,
                    String.valueOf(NK_VehicleType.VEHICLE_CAR.ordinal())));
        } catch (NumberFormatException e) {
            ordinal = NK_VehicleType.VEHICLE_CAR.ordinal();
        }
        NK_VehicleType[] types = NK_VehicleType.values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : NK_VehicleType.VEHICLE_CAR;
    }

    /** True for the settings that make up the route profile. */
    public boolean isProfileKey(String key) {
        return vehicleTypeKey.equals(key) || context.getString(R.string.pref_speed_profile).equals(key);
    }

    public void setRouteProfile(RouteProfile profile) {
        preferences.edit().putString(routeProfileKey, String.valueOf(profile.ordinal())).apply();
    }

    /** Keeps the motorbike routing settings of a loaded route. */
    public void setMoto(NK_Moto moto) {
        preferences.edit().putInt("moto_curviness", moto.getCurviness()).putInt("moto_bending", moto.getBending())
                .putInt("moto_ferry", moto.getFerry()).putInt("moto_toll", moto.getToll())
                .putBoolean("moto_round_trip", moto.wantsRoundTrip()).putBoolean("moto_ccw", moto.isCCW()).apply();
    }
}
