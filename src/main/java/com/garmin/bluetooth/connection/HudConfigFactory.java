package com.garmin.bluetooth.connection;

import android.content.Context;

import com.garmin.bluetooth.api.BluetoothHardware;

/**
 * Gives the phone's Bluetooth transport to the HUD: one per application, shared by the connection
 * manager, the HUD service and the firmware update, so one link carries the HUD's frames.
 */
public class HudConfigFactory {
	private static BluetoothHardware hardware;
	private static Context owner;

	public static synchronized BluetoothHardware getHardware(Context context) {
		Context application = context.getApplicationContext();
		if (hardware == null || owner != application) {
			hardware = new AndroidBluetoothHardware(application);
			owner = application;
		}
		return hardware;
	}
}
