package com.garmin.bluetooth.exception;

import com.garmin.bluetooth.api.Logger;

/**
 * A HUD library failure; its message goes to the logger when there is one.
 */
public class CommandException extends RuntimeException {
	public CommandException(String message, Logger logger) {
		super(message);
		if (logger != null) {
			logger.error("CommandException", message);
		}
	}
}
