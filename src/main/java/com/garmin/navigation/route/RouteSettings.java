/*
 * Keeps integer route settings in a static, process-wide map that is filled with defaults on first
 * use and read by RouteRequest when it builds and serialises requests. getSetting and setSetting
 * both trigger that lazy fill, and only the keys it adds can be read or written. The class also
 * holds a shared SettingState reference and passes icon and color calls on to MapStyles.
 */
package com.garmin.navigation.route;

import java.util.HashMap;
import java.util.Map;

/*
 * Static route settings that are sent along with route requests.
 */

public class RouteSettings {

	public enum SettingKey {
		SETTINGS_KEY_AVOIDANCES,
		SETTINGS_KEY_DISTANCE_UNIT,
		SETTINGS_KEY_LIMIT_WALKING_VALUE,
		SETTINGS_KEY_ROUTE_PREFERENCE_VALUE,
		SETTINGS_KEY_TRANSIT_TYPES_VALUE,
		SETTINGS_KEY_VEHICLE_VALUE,
		SETTINGS_KEY_USE_TRAFFIC_VALUE,
		SETTINGS_KEY_MAX_ROUTE_SEGMENT_LENGTH,
		SETTINGS_KEY_MAP_SET,
		SETTINGS_KEY_SCREEN_SIZE,
		SETTING_KEY_UNKNOWN
	}

	/**
	 * Stays null until the first getSetting or setSetting call. SETTINGS_KEY_SCREEN_SIZE and
	 * SETTING_KEY_UNKNOWN are never added, so they read as -1 and cannot be set.
	 */
	private static Map<SettingKey, Object> settings = null;

	/**
	 * These are read only by initSettings, which copies them into the map once.
	 */
	private static int defaultAvoidances = 0;
	private static int defaultDistanceUnit = 0;
	private static int defaultLimitWalking = 900;
	private static int defaultRoutePreference = 0;
	/**
	 * Matches the mask RouteRequest XORs with, so this default yields transit types 0 in a transit
	 * request.
	 */
	private static int defaultTransitTypes = 2044;
	private static int defaultVehicle = 0;
	private static int defaultUseTraffic = 1;
	private static int defaultMaxSegmentLength = 1609; // about one mile, in meters
	private static int defaultMapSet = 1;
	private static SettingState currentState = new SettingState(0, 0);

	public static MapStyles.RgbColor lookupKey(int modeKey) {
		return MapStyles.getModeColor(modeKey);
	}

	/**
	 * set setting
	 * 
	 * @param key
	 * @param value
	 * @return true if values is set
	 */
	public static boolean setSetting(SettingKey key, int value) {
		boolean ret = false;
		if (settings == null) {
			initSettings();
		}

		// A key missing from the map leaves it unchanged and returns false; for example,
		// SETTINGS_KEY_SCREEN_SIZE always returns false.
		if (settings.containsKey(key)) {
			if (settings.remove(key) != null) {
				settings.put(key, new Integer(value));
				ret = true;
			}
		}
		return ret;
	}

	public static int getSetting(SettingKey key) {
		if (settings == null) {
			initSettings();
		}
		// The cast holds because every value placed in the map is an Integer.
		if (settings.containsKey(key)) {
			return ((Integer) settings.get(key)).intValue();
		}
		return -1;
	}

	public static SettingState getCurrentState() {
		return currentState;
	}

	/**
	 * Stores the caller's object itself, so later changes to its fields show through
	 * getCurrentState.
	 */
	public static void setCurrentState(SettingState state) {
		currentState = state;
	}

	public static void setTag(String icon) {
		MapStyles.setDefaultIcon(icon);
	}

	public static void setEntry(int status, String icon) {
		MapStyles.setModeIcon(status, icon);
	}

	private static void initSettings() {
		settings = new HashMap<SettingKey, Object>();
		settings.put(SettingKey.SETTINGS_KEY_AVOIDANCES, new Integer(defaultAvoidances));
		settings.put(SettingKey.SETTINGS_KEY_DISTANCE_UNIT, new Integer(defaultDistanceUnit));
		settings.put(SettingKey.SETTINGS_KEY_LIMIT_WALKING_VALUE, new Integer(defaultLimitWalking));
		settings.put(SettingKey.SETTINGS_KEY_ROUTE_PREFERENCE_VALUE, new Integer(defaultRoutePreference));
		settings.put(SettingKey.SETTINGS_KEY_TRANSIT_TYPES_VALUE, new Integer(defaultTransitTypes));
		settings.put(SettingKey.SETTINGS_KEY_VEHICLE_VALUE, new Integer(defaultVehicle));
		settings.put(SettingKey.SETTINGS_KEY_USE_TRAFFIC_VALUE, new Integer(defaultUseTraffic));
		settings.put(SettingKey.SETTINGS_KEY_MAX_ROUTE_SEGMENT_LENGTH, new Integer(defaultMaxSegmentLength));
		settings.put(SettingKey.SETTINGS_KEY_MAP_SET, new Integer(defaultMapSet));
	}

	public static class SettingState {
		public int status = 0;
		public int detail = 0;

		public SettingState(int status, int detail) {
			this.status = status;
			this.detail = detail;
		}
	}

}
