/*
 * Static helpers that store one address and per-MAC integer values in Android SharedPreferences,
 * each key kept in a preference file named after the key itself. Loaders return null or -1 when
 * nothing is stored, and the has methods tell a stored value apart from that default.
 */
package com.garmin.bluetooth.connection;

import android.content.Context;
import android.content.SharedPreferences;

public class HudPreferences {
	private static String addressKey = "HUD_ADDRESS";
	private static String macPrefix = "MAC_";

	public static void saveAddress(Context context, String address) {
		SharedPreferences sp = context.getSharedPreferences(addressKey, 0);

		if (address == null) {
			return;
		}

		// != compares String references, so an equal address held in another String object is
		// written again; commit writes synchronously and its result is ignored.
		if (!sp.contains(addressKey) || sp.getString(addressKey, "") != address) {
			SharedPreferences.Editor spe = sp.edit();
			spe.putString(addressKey, address);
			spe.commit();
		}
	}

	public static String loadAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(addressKey, 0);
		String ret = null;

		if (sp.contains(addressKey)) {
			ret = sp.getString(addressKey, "");
		}

		return ret;
	}

	public static boolean hasAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(addressKey, 0);
		return sp.contains(addressKey);
	}

	public static void saveMacValue(Context context, String mac, int value) {
		String key = macPrefix + mac;
		SharedPreferences sp = context.getSharedPreferences(key, 0);

		if (mac == null) {
			return;
		}

		if (!sp.contains(key) || sp.getInt(key, -1) != value) {
			SharedPreferences.Editor spe = sp.edit();
			spe.putInt(key, value);
			spe.commit();
		}
	}

	/**
	 * A stored -1 reads the same as no value, so hasMacValue is the only way to tell them apart.
	 */
	public static int loadMacValue(Context context, String mac) {
		String key = macPrefix + mac;
		SharedPreferences sp = context.getSharedPreferences(key, 0);
		int ret = -1;

		if (sp.contains(key)) {
			ret = sp.getInt(key, -1);
		}

		return ret;
	}

	public static boolean hasMacValue(Context context, String mac) {
		String key = macPrefix + mac;
		SharedPreferences sp = context.getSharedPreferences(key, 0);
		return sp.contains(key);
	}
}
