package com.garmin.bluetooth.api;

/**
 * The application's handle on the HUD library.
 */
public interface HudClient {
	void start(BluetoothHardware hardware, ConnectionListener listener);

	void updateFirmware(BluetoothHardware hardware, ConnectionListener listener, String mainFirmwareFilePath,
			String backupFirmwareFilePath);

	boolean isConnected();

	void stop();

	void send(Command command);

	boolean setCommandListener(CommandListener listener);

	void setLogger(Logger logger);

	Logger getLogger();

	/** Percent done of the running firmware update, 0 when none runs. */
	float getProgress();
}
