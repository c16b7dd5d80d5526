/*
 * Builds a two-byte command payload, command code 7 followed by whether GPS is available, and
 * matches another command only when both the command id and that flag agree.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;

public class GpsSignalCommand implements Command {
	protected boolean gpsAvailable = false;
	private final byte commandCode = 7;
	private final int payloadLength = 2;

	public GpsSignalCommand(){}

	public GpsSignalCommand(boolean gpsAvailable) {
		this.gpsAvailable = gpsAvailable;
	}

	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);
		pkt.putByte(commandCode);
		pkt.putBoolean(gpsAvailable);
		return pkt.build();
	}
	
	@Override
	public boolean isEqualTo(Command command) {
		// Any command with id 6 is cast to this class, so that id must belong only to it; the
		// no-argument constructor leaves the flag false.
		return command.getCommandId() == getCommandId() && gpsAvailable == ((GpsSignalCommand) command).gpsAvailable;
	}
	
	@Override
	public int getCommandId() {
		return 6;
	}
	
	@Override
	public String toString() {
		return "[GPS Signal]" + "[" + (gpsAvailable ? "available" : "not available")  + "]";
	}

	@Override
	public int getSize() {
		return 2;
	}

	@Override
	public int getGroupId() {
		return 5461;
	}

}
