package com.garmin.bluetooth.api;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The transport to the HUD: Bluetooth on the phone, TCP to a simulator.
 */
public interface BluetoothHardware {
	/** Connects to the stored device and reports to the listener. */
	void connect(ConnectionListener listener);

	void startSearch(ConnectionListener listener);

	void stopSearch();

	boolean isSearching();

	List<ClientDevice> getDevices();

	boolean isConnected();

	void disconnect();

	void send(ByteBuffer data);

	/** The bytes of the last DEVICE_DATA_AVAILABLE event. */
	ByteBuffer getReceivedBuffer();

	void setDevice(ClientDevice device);

	boolean hasAddress();

	void setLogger(Logger logger);
}
