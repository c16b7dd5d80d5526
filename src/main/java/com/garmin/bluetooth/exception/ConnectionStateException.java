package com.garmin.bluetooth.exception;

import com.garmin.bluetooth.api.Logger;

/**
 * A call that the current connection state does not allow.
 */
public class ConnectionStateException extends CommandException {
	public ConnectionStateException(String message) {
		super(message, null);
	}

	public ConnectionStateException(String message, Logger logger) {
		super(message, logger);
	}
}
