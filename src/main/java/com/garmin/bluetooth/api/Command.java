package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;

/**
 * A message for the HUD. The scheduler sends one command at a time and drops one equal to the
 * last one sent with the same command id.
 */
public interface Command {
	/** Writes the payload into the packet and returns the framed bytes, or null if nothing is sent. */
	ByteBuffer encode(Packet packet);

	boolean isEqualTo(Command command);

	/** The key under which the scheduler keeps the last sent command. */
	int getCommandId();

	/** Payload size in bytes. */
	int getSize();

	/** The packet id on the link; ids above 255 go inside an IOP frame. */
	int getGroupId();
}
