/*
 * Static getters and setters for app state kept in three stores: a private helperSharedPreferences
 * file, a private install_preferences file for registration data, and the default preferences for
 * screen orientation and GPS. Each setter opens a fresh editor and writes one key, mostly with
 * apply. Reads fall back to fixed defaults when a key was never written.
 */
package com.rentatec.navigator_select.hmi.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.VehicleProfile;

import java.util.Arrays;
import java.util.Date;

public class HelperPreferences {

	public static String STREET_PARKING_COUNTRIES_KEY = "street_parking_available_countries_list";
	private static String TRIP_LOG_STATUS_KEY = "tripLogStatus";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("helperSharedPreferences", Activity.MODE_PRIVATE);
	}

	// trip log state
	public static boolean isTripLogEnabled(Context context) {
		// A null context reads as disabled, while a value that was never written reads as enabled.
		if (context != null) {
			return getPreferences(context).getBoolean(TRIP_LOG_STATUS_KEY, true);
		}

		return false;
	}

	public static void setTripLogEnabled(Context context, boolean isEnabled) {
		// commit writes synchronously and returns whether it succeeded, unlike the apply used by
		// the other setters; its result is ignored here.
		edit2(context).putBoolean(TRIP_LOG_STATUS_KEY, isEnabled).commit();
	}

	// street parking countries

	public static String getStreetParkingCountries(Context context) {
		return getPreferences(context).getString(STREET_PARKING_COUNTRIES_KEY, "");
	}

	public static void setStreetParkingCountries(Context context, String countries) {
		edit2(context).putString(STREET_PARKING_COUNTRIES_KEY, countries).apply();
	}
	private static final String NAVIGATION_ACTIVE = "navigation_active_time";

	public static int getAlreadyRegistered(Context context) {
		return getPreferences(context).getInt("already_registered", 0);
	}

	public static void setAlreadyRegistered(Context context, int registered) {
		edit2(context).putInt("already_registered", registered).apply();
	}

	public static boolean isNavigationPaused(Context context) {
		return getPreferences(context).getBoolean("navigation_paused", false);
	}

	public static void setNavigationPaused(Context context, boolean navigationPaused) {
		edit2(context).putBoolean("navigation_paused", navigationPaused).apply();
	}

	/**
	 * Gives callers an editor on the helperSharedPreferences file; nothing is written until they
	 * call apply or commit.
	 */
	public static SharedPreferences.Editor edit2(Context context) {
		return getPreferences(context).edit();
	}

	public static boolean isTripLogPaused(Context context) {
		return getPreferences(context).getBoolean("triplog_paused", false);
	}

	public static void setTripLogPaused(Context context, boolean tripLogPaused) {
		edit2(context).putBoolean("triplog_paused", tripLogPaused).apply();
	}

	public static void setAmazonUndergroundActivated(Context context, boolean activated) {
		edit2(context).putBoolean("amazon_underground_activated", activated).apply();
	}

	public static boolean isAmazonUndergroundActivated(Context context) {
		return getPreferences(context).getBoolean("amazon_underground_activated", true);
	}

	public static void setAmazonUndergroundExpiration(Context context, long time) {
		edit2(context).putLong("expirationDateAmazonUnderground", time).apply();
	}

	public static long getAmazonUndergroundExpiration(Context context) {
		return getPreferences(context).getLong("expirationDateAmazonUnderground", 0);
	}

	/**
	 * Guards the read-modify-write of the logged-time counter, so two adds in this process cannot
	 * both read the same old total and lose one; it does not coordinate other processes.
	 */
	private static Object LOCK = new Object();

	public static void addAmazonLoggedTime(Context context, long time) {
		synchronized (LOCK) {
			SharedPreferences pref = getPreferences(context);

			long previous = pref.getLong("amazon_logged _time", 0);
			// Example: a stored 500 plus a time of 200 writes 700; apply makes the new value
			// visible to the next read in this process at once.
			pref.edit().putLong("amazon_logged _time", previous + time).apply();
		}
	}

	public static long getAmazonLoggedTime(Context context) {
		synchronized (LOCK) {
			return getPreferences(context).getLong("amazon_logged _time", 0);
		}
	}

	public static int toOrientationCode(String code) {
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, returned for any code other than "1", "2" or "3";
        // code must not be null, since equals is called on it.
        int spec = -1;
		if (code.equals("1")) {
            spec = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (code.equals("2")) {
            spec = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if(code.equals("3")) {
            spec = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
		return spec;
	}

	public static int getScreenOrientation(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default from resources is used when the user never set screen_orientation; e.g. a
		// stored "2" yields landscape.
		String preferedSetting = context.getString(R.string.pref_orientation_default);
		String keySetting = "screen_orientation";

		return toOrientationCode(prefs.getString(keySetting, preferedSetting));
	}

	public static void markNavigationActive(Context context) {
		SharedPreferences.Editor edit = edit2(context);
		Date date = new Date();
		// Stores the current time in epoch milliseconds.
		edit.putLong(NAVIGATION_ACTIVE, date.getTime());
		edit.apply();
	}

	public static void clearNavigationActive(Context context) {
		SharedPreferences.Editor edit = edit2(context);
		// 0 equals the getter's default, so a cleared time and one never set read the same.
		edit.putLong(NAVIGATION_ACTIVE, 0);
		edit.apply();
	}

	public static long getNavigationActiveTime(Context context) {
		return getPreferences(context).getLong(NAVIGATION_ACTIVE, 0);
	}

	public static boolean isRegistered(Context context) {
		return context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE).getBoolean("isRegistered", false);
	}

	public static void setRegistered(Context context, boolean registered) {
		context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE).edit().putBoolean("isRegistered", registered).apply();
	}

	public static boolean shouldCheckRegistrationCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE);
		String code = sp.getString("registrationCode", "");
		// A missing needsCheck counts as true, so this holds when the stored registrationCode
		// appears in VehicleProfile.CHECKED_REGISTRATION_CODES and needsCheck has not been set
		// false, as clearRegistration does.
		return sp.getBoolean("needsCheck", true) && Arrays.asList(VehicleProfile.CHECKED_REGISTRATION_CODES).contains(code);
	}

	public static void clearRegistration(Context context) {
		// Removes the code and unique_id and sets needsCheck false, after which
		// needsRegistrationCheck and shouldCheckRegistrationCode both return false and getUniqueId
		// returns null.
		context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE).edit().remove("registrationCode").remove("unique_id").putBoolean("needsCheck", false).apply();
	}

	public static boolean needsRegistrationCheck(Context context) {
		return context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE).getBoolean("needsCheck", true);
	}

	public static String getUniqueId(Context context) {
		return context.getSharedPreferences("install_preferences", Activity.MODE_PRIVATE).getString("unique_id", null);
	}

	/**
	 * The user switched the GPS off (setting "turn_gps_off_new" in the default preferences).
	 */
	public static boolean isGpsDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("turn_gps_off_new", false);
	}
}
