/*
 * Callbacks through which a transport reports connection changes and search results; each onStatus
 * call pairs one HudEvent with one ConnectionReason.
 */
package com.garmin.bluetooth.api;

public interface ConnectionListener {
	enum HudEvent {
		DEVICE_CONNECTED,
		DEVICE_DISCONNECTED,
		DEVICE_RECONNECTED,
		DEVICE_DATA_AVAILABLE,
		DEVICE_STATUS_CHANGED,
		DEVICE_SEARCH_STATUS_CHANGED,
		FIRMWARE_UPDATE_STATUS_CHANGED
	}

	enum ConnectionReason {
		UNKNOWN,
		USER_REQUEST,
		RETRY_LOGIC,
		LOST_CONNECTION,
		CLIENT_DEVICE_STORED,
		CLIENT_DEVICE_MISSING,
		CLIENT_DEVICE_NOT_AVAILABLE,
		NOT_AVAILABLE,
		NOT_ENABLED,
		IS_TURNING_ON,
		WAS_TURNED_ON,
		IS_TURNING_OFF,
		WAS_TURNED_OFF,
		STARTED,
		PROGRESS,
		ENDED,
		FAILED
	}

	/**
	 * On DEVICE_DATA_AVAILABLE the bytes wait in the transport's getReceivedBuffer; the TCP
	 * transport passes reason UNKNOWN with it.
	 */
	void onStatus(HudEvent event, ConnectionReason reason);

	void onDeviceFound(ClientDevice device);

	void onDeviceUpdated(ClientDevice device);
}
