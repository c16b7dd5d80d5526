package com.garmin.bluetooth.api;

public interface Logger {
	void info(String message);

	void info(String tag, String message);

	void warning(String message);

	void warning(String tag, String message);

	void error(String message);

	void error(String tag, String message);

	/** The loggers have no level below info, so debug output goes there. */
	default void debug(String message) {
		info(message);
	}

	default void debug(String tag, String message) {
		info(tag, message);
	}
}
