package com.garmin.bluetooth.api;

import com.garmin.bluetooth.api.CommandListener.CommandStatus;

import java.nio.ByteBuffer;

/**
 * A command whose reply carries data, or that waits for one.
 */
public interface DataCommand {
	/** Response timeout in milliseconds: -1 for the longest one, -2 for none. */
	int getPayloadSize();

	/** Takes a reply packet: its id, its length and its payload (null for a bare ACK or NAK). */
	CommandStatus parseResponse(int id, long length, ByteBuffer payload);
}
