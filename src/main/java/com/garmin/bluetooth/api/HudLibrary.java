package com.garmin.bluetooth.api;

import com.garmin.firmware.HudManager;

/**
 * Entry point of the HUD library: one client for the whole application.
 */
public class HudLibrary {
	private static final HudClient client = new HudManager();

	public static HudClient getClient() {
		return client;
	}
}
