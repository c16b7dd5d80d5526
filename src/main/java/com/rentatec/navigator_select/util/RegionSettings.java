package com.rentatec.navigator_select.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_Preference;
import com.rentatec.nk.iface.NK_RoadType;
import com.rentatec.nk.iface.NK_RouteType;
import com.rentatec.nk.iface.NK_RoutingConstraint;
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

    /**
     * Hands the stored route options to a route calculator before it calculates: the vehicle type,
     * the route type (the route profile; ROUTE_DEFAULT takes the speed profile's number as the
     * route type), motorways, toll roads and ferries, the traffic constraint while live traffic is
     * on, and for a motorbike its settings (setMoto).
     */
    public void applyTo(NK_IRouteCalculator calculator, boolean avoidTraffic) {
        NK_VehicleType vehicleType = getVehicleType();
        calculator.setVehicleType(vehicleType);
        RouteProfile profile = RouteProfile.values()[readOrdinal(routeProfileKey, RouteProfile.values().length)];
        int routeType = profile == RouteProfile.ROUTE_DEFAULT
                ? readOrdinal(context.getString(R.string.pref_speed_profile), NK_RouteType.values().length)
                : profile.ordinal() - 1;
        calculator.setRouteType(NK_RouteType.values()[routeType]);
        calculator.setPreference(NK_RoadType.ROAD_HIGHWAY, NK_Preference.values()[readOrdinal(motorwaysKey, NK_Preference.values().length)]);
        calculator.setPreference(NK_RoadType.ROAD_TOLL, NK_Preference.values()[readOrdinal(tollRoadsKey, NK_Preference.values().length)]);
        calculator.setPreference(NK_RoadType.ROAD_FERRY, NK_Preference.values()[readOrdinal(ferriesKey, NK_Preference.values().length)]);
        calculator.setConstraintUsage(NK_RoutingConstraint.CONSTRAINT_TRAFFIC, avoidTraffic);
        if (vehicleType == NK_VehicleType.VEHICLE_MOTORBIKE) {
            calculator.setMotoSettings(new NK_Moto(preferences.getInt("moto_curviness", 0), preferences.getInt("moto_bending", 0),
                    preferences.getInt("moto_ferry", 0), preferences.getInt("moto_toll", 0),
                    preferences.getBoolean("moto_round_trip", false), preferences.getBoolean("moto_ccw", false),
                    preferences.getBoolean(timeRestrictedRoadsKey, true)));
        }
    }

    /** An ordinal stored as a string; 0 when none is stored or it is out of range. */
    private int readOrdinal(String key, int count) {
        try {
            int ordinal = Integer.parseInt(preferences.getString(key, "0"));
            return ordinal >= 0 && ordinal < count ? ordinal : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
