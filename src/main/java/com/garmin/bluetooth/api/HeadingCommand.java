/*
 * Turns a heading in degrees into a pair of letter codes for one of eight 45-degree sectors and
 * writes them into a seven-byte payload after the command code. setHeading picks the codes and
 * encode, isEqualTo and toString only read them, so a command built with the no-argument
 * constructor carries two zero codes and prints as an empty heading.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;

public class HeadingCommand implements Command {
	
	private byte northSouthCode;
	private byte eastWestCode;
	private final byte commandCode = 3;
	private final int payloadLength = 7;

	public HeadingCommand(){}

	public HeadingCommand(float degrees) {
		setHeading(degrees);
	}

	protected void setHeading(float degrees) {
		// Java's remainder keeps the sign, so -100 stays -100 here and becomes 260 below, which
		// falls in the 247.5 to 292.5 sector and sets codes 0 and 'S'.
		degrees = degrees%360;

		if (degrees < 0) {
			degrees = 360 + degrees;
		}

		if (degrees > 67.5 && degrees <= 112.5) {
			northSouthCode = 0;
			eastWestCode   = 'N';
		} else if (degrees > 112.5 && degrees <= 157.5) {
			northSouthCode = 'N';
			eastWestCode   = 'W';
		} else if (degrees > 157.5 && degrees <= 202.5) {
			northSouthCode =  0;
			eastWestCode   = 'W';
		} else if (degrees > 202.5 && degrees <= 247.5) {
			northSouthCode = 'S';
			eastWestCode   = 'W';
		} else if (degrees > 247.5 && degrees <= 292.5) {
			northSouthCode =  0;
			eastWestCode   = 'S';
		} else if (degrees > 292.5 && degrees <= 337.5) {
			northSouthCode =  'S';
			eastWestCode   = 'E';
		} else if (degrees > 22.5 && degrees <= 67.5) {
			northSouthCode =  'N';
			eastWestCode   = 'E';
		} else {
			northSouthCode =  0;
			eastWestCode   = 'E';
		}
	}

	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);
		pkt.putByte(commandCode);
		pkt.fill(1, 1, (byte) 0);
		pkt.fill(2, 1, northSouthCode);
		pkt.fill(3, 1, eastWestCode);
		pkt.fill(4, 3, (byte) 0);

		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {
		return (command.getCommandId() != getCommandId()) ? false :
				HeadingCommand.class.isInstance(command) && northSouthCode == ((HeadingCommand) command).northSouthCode
						&& eastWestCode == ((HeadingCommand) command).eastWestCode;
	}

	@Override
	public int getCommandId() {
		return 2;
	}

	@Override
	public String toString() {
		String result = "";
		// 78 and 83 are the character codes of 'N' and 'S', so each case prints the letter stored;
		// a zero north-south code adds nothing.
		switch(northSouthCode) {
			case 0:
				break;
			case 78:
				result += "N";
				break;
			case 83:
				result += "S";
				break;
		}
		switch(eastWestCode) {
			case 69:
				result += "E";
				break;
			case 78:
				result += "N";
				break;
			case 83:
				result += "S";
				break;
			case 87:
				result += "W";
				break;
		}
		return "[Heading]" + "[" + result + "]";
	}

	@Override
	public int getSize() {
		return 7;
	}

	@Override
	public int getGroupId() {
		return 5461;
	}

}
