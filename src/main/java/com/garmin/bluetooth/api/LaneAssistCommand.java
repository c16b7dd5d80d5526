/*
 * Packs a lane layout into three bytes: a type byte, a byte whose bits mark the lanes drawn and a
 * byte whose bits mark the active ones. Up to six lanes are all drawn, centred in the slots of
 * LaneBitmaps.laneBits. With more lanes, a window of five is shown, chosen so the active lanes
 * fit, and bits 0 and 7 of the lanes byte are set by which window was picked. A laneCount of zero
 * sends both bytes as zero.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;
import java.util.List;

public class LaneAssistCommand implements Command {
	protected int laneCount = 0;
	protected List<Integer> activeLanes = null;
	protected Boolean hintNextTurnIsLeft = null;

	private final byte type = 2;
	private final int size = 3;

	public LaneAssistCommand(){}

	@Override
	public ByteBuffer encode (Packet pkt) {
		byte lanes = 0, active = 0;
		int offset = 0;
		int startBit = 1;
		if (laneCount > 0) {
			int min = laneCount, max = -1;
			// number of lanes from the first to the last active one, 0 if none or invalid
			int span = 0;
			boolean valid = true;
			// A lane outside 0 to laneCount-1 stops the scan and leaves span 0, which then counts
			// as no active lanes; activeLanes must be non-null whenever laneCount is positive.
			if (!activeLanes.isEmpty()) {
				for (int lane: activeLanes) {
					valid = lane >= 0 && lane < laneCount;

					if(!valid) {
						break;
					}

					if (lane < min) {
						min = lane;
					}
					if (lane > max) {
						max = lane;
					}
				}

				valid = valid && min >= 0 && max < laneCount;
				if (valid) {
					span = max - min + 1;
				}
			} else {
				max = -1;
				min = laneCount;
			}

			if (laneCount <= 6) {
				// Centres the lanes in the six slots: 4 lanes give startBit 1, so with lane 1
				// active the loop below sets lanes to 0x3C and active to 0x10.
				startBit = (6-laneCount)/2;
			} else {
				if(span <= 0) {
					lanes = (byte) (1 << 0);
					startBit = 0;
				} else {
					// Here the active lanes fit in the first five lanes or the last five. The
					// first five are chosen when they hold them all, unless the hint is false and
					// the last five hold them too; otherwise offset starts the window at lane
					// laneCount-5, drawn in slots 1 to 5.
					if ((max < 5) || (min >= laneCount-5)) {
						valid = max < 5;
						if (hintNextTurnIsLeft!= null && !hintNextTurnIsLeft) {
							valid = valid && min < laneCount-5;
						}
						if (valid) {
							lanes = (byte) (1 << 0);
							startBit = 0;
						} else {
							lanes = (byte) (1 << 7);
							offset = laneCount - 5;
						}
					} else {
						// For example, 12 lanes with lanes 6 and 7 active give span 2 and offset
						// 5, which shows lanes 5 to 8.
						if (span <= 6) {
							lanes = (byte) ((1 << 7) | (1 << 0));
							offset = min - (4-span)/2;
						} else {
							// There are too many active lanes for one window. When they lie clear
							// of both ends, the window starts at the first active lane, or ends at
							// the last one if the hint is false; otherwise the first or last five
							// lanes are used by the same test as above.
							if (min >= 6 && (max <= laneCount-5)) {

								if (hintNextTurnIsLeft == null || hintNextTurnIsLeft) {
									offset = min;
								} else {
									offset = max-4;
								}
								lanes = (byte) ((1 << 7) | (1 << 0));
							} else {
								valid = min < 6;
								if (hintNextTurnIsLeft != null && !hintNextTurnIsLeft) {
									valid = valid && max < laneCount-5;
								}
								if (valid) {
									lanes = (byte) (1 << 0);
									startBit = 0;
								} else {
									lanes = (byte) (1<<7);
									offset = laneCount-5;
								}
							}
						}
					}
				}
			}

			// the last bit is skipped when bit 0 is set
			for (int bit=startBit; bit<6; ++bit) {
				if (bit != 5 || 0 == (lanes & (1 << 0))) {
					// Slots past the last lane stay empty, so a window never draws lanes beyond
					// laneCount.
					if (offset + bit - startBit < laneCount) {
						lanes |= LaneBitmaps.laneBits.get(bit);
					}
					if (span > 0 && activeLanes.contains(offset + bit - startBit)) {
						active |= LaneBitmaps.laneBits.get(bit);
					}
				}
			}
		}

		pkt.setCommand(this);
		pkt.putByte(type);
		pkt.putByte(lanes);
		pkt.putByte(active);
		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {
		return command.getCommandId() == getCommandId() 
				&& laneCount == ((LaneAssistCommand) command).laneCount 
				&&
				((activeLanes != null && ((LaneAssistCommand) command).activeLanes != null) ? activeLanes
						.equals(((LaneAssistCommand) command).activeLanes) : activeLanes == ((LaneAssistCommand) command).activeLanes)
				&&
					((hintNextTurnIsLeft != null && ((LaneAssistCommand) command).hintNextTurnIsLeft != null) ?
							hintNextTurnIsLeft.booleanValue() == ((LaneAssistCommand) command).hintNextTurnIsLeft.booleanValue() :
							hintNextTurnIsLeft == ((LaneAssistCommand) command).hintNextTurnIsLeft);
	}

	@Override
	public int getCommandId() {
		return 1;
	}

	@Override
	public String toString() {
		String graphicalLaneString = "";
		for (int i = 0; i < laneCount; i++) {
			if (activeLanes != null && activeLanes.contains(i)) {
				graphicalLaneString += "|**";
			} else {
				graphicalLaneString += "|  ";
			}
		}
		graphicalLaneString += "|";

		String lanes = "";

		if (activeLanes != null) {
			for (int laneNumber : activeLanes) {
				lanes += (lanes.length() == 0 ? "" : ", ") + laneNumber;
			}
		}

		return "Lane Assistant: " + laneCount + "[" + graphicalLaneString + "]; Active lanes: [" + lanes + "];"
				+ (hintNextTurnIsLeft != null ? " hintNextTurnIsLeft: " + hintNextTurnIsLeft.toString() : "");
	}

	@Override
	public int getSize() {
		return 3;
	}

	@Override
	public int getGroupId() {
		return 5461;
	}

}
