/*
 * Builds a two-byte command payload, a command code followed by the connected flag. It also
 * decides whether another command carries the same content, and while the disabled flag is set
 * every comparison is a mismatch.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;

public class BtCommunicationTestCommand implements Command {
	protected boolean connected = false;
	protected boolean disabled = false;

	private final byte commandCode = 8;
	private final int payloadLength = 2;

	public BtCommunicationTestCommand(){}

	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);
		pkt.putByte(commandCode);
		pkt.putBoolean(connected);

		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {
		// Any command with id 7 is cast to this class, so that id must belong only to it; while
		// disabled is set, even an identical command does not match.
		return !disabled && (command.getCommandId() == getCommandId()
				&& connected == ((BtCommunicationTestCommand) command).connected);
	}

	@Override
	public int getCommandId() {
		return 7;
	}

	@Override
	public String toString() {
		return "[BT Communication Test]" + "[" + (connected ? "true" : "false") + "]";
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
