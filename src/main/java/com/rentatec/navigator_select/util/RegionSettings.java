package com.rentatec.navigator_select.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_VehicleType;

/**
 * The route profile settings in the default preferences: the vehicle the routes are made for
 * ("vehicle_type", an NK_VehicleType ordinal) and the speed profile.
 */
public class RegionSettings {

    public final String vehicleTypeKey = "vehicle_type";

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
}
