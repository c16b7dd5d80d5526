/*
 * Encodes a distance as up to four decimal digit bytes around a decimal-point byte, followed by a
 * unit byte. A negative distance, including the default, instead zeroes the digit bytes and sets
 * byte 6 to 16.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.math.BigDecimal;
import java.nio.ByteBuffer;


public class ManeuverDistanceCommand implements Command {
	protected float distance = -1.1f;
	protected byte unit = 0;

	private final byte commandCode = 3;
	private final int payloadLength = 7;

	public ManeuverDistanceCommand(){}


	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);
		pkt.putByte(commandCode);
		if (distance < 0) {
			pkt.setByte(6, (byte) 16);
			for (int index = 1; index < 6; index++) {
				pkt.setByte(index, (byte) 0);
			}
		} else {
			int value = (int) distance;
			BigDecimal decimal = (Float.isNaN(distance) || Float.isInfinite(distance)) ? BigDecimal.ZERO
					: new BigDecimal(Float.toString(distance));
			boolean firstPointSet = (decimal.remainder(BigDecimal.ONE).compareTo(new BigDecimal("0.1")) >= 0);
			// One decimal place is kept only below 1000 and only when the fraction is at least
			// 0.1: 12.5 becomes value 125, and the loop writes 0, 1, 2, 255, 5 into bytes 1 to 5.
			if (value < 1000 && distance>0) {
				if (firstPointSet) {
					value = decimal.movePointRight(1).intValue();
				}
			} else {
				firstPointSet = false;
			}
			for (int id = 5; id >= 1; id--) {
				if (4 == id) {
					pkt.setByte(id, (byte) (firstPointSet ? 255 : 0));
				} else {
					int digit = value % 10;
					value /= 10;
					// A zero digit is written as 10 when higher digits follow or when it sits just
					// before the point, so 105 writes 10 for its middle zero and 0.5 writes 10 at
					// byte 3; leading zeros stay 0.
					if (digit == 0 && (value != 0 || (firstPointSet && id == 3))) {
						pkt.setByte(id, (byte) 10);
					} else {
						if (digit != 0) {
							pkt.setByte(id, (byte) digit);
						} else {
							pkt.setByte(id, (byte) 0);
						}
					}
				}
			}

			pkt.putByte(unit);
		}

		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {

		return (command.getCommandId() != getCommandId()) ? false :
				ManeuverDistanceCommand.class.isInstance(command) && distance == ((ManeuverDistanceCommand) command).distance &&
				unit == ((ManeuverDistanceCommand) command).unit;
	}

	@Override
	public int getCommandId() {
		return 2;
	}

	@Override
	public String toString() {
		return "[Maneuver Distance]" + "[" + distance + " "+ unit + "]";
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
