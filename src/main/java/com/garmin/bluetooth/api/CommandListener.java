package com.garmin.bluetooth.api;

public interface CommandListener {
	enum CommandStatus {
		COMMAND_SEND_OK,
		COMMAND_RECEIVE_ACKNOWLEDGED,
		COMMAND_RECEIVE_NOT_ACKNOWLEDGED,
		COMMAND_RECEIVE_TIMEOUT,
		COMMAND_RECEIVE_FAIL_PARSING_RESPONSE,
		UNKNOWN
	}

	/** command is null for a HELLO from the HUD; dataCommand is set for data commands. */
	void onCommandStatus(Command command, CommandStatus status, DataCommand dataCommand);
}
