package com.garmin.bluetooth.connection;

import android.content.Context;

import com.garmin.bluetooth.api.BluetoothHardware;

/**
 * Gives the phone's Bluetooth transport to the HUD.
 */
public class HudConfigFactory {
	public static BluetoothHardware getHardware(Context context) {
		return new AndroidBluetoothHardware(context);
	}
}
