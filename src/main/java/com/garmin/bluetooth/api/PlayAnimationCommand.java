/*
 * Sends an eight-byte payload of two little-endian ints: a graphical type (4 for CONNECTION, 5 for
 * CONNECTED, 3 otherwise), then the animation's code from animationCodes. Both constructors set
 * force, and while it is set isEqualTo never reports a match.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class PlayAnimationCommand implements Command {

	public static enum AnimationType {
		STOP_PLAYING,
		BLINKING,
		CYCLING,
		CYCLING_ONLY,
		DEMO,
		CONNECTION,
		CONNECTED,
		DE_ME_TEST,
		BOOTING
	}

	/**
	 * CYCLING_ONLY and CONNECTION share code 0x04, and only the graphical type written first sets
	 * them apart.
	 */
	private static final Map<AnimationType, Integer> animationCodes = new HashMap<AnimationType, Integer>();

	static {
		animationCodes.put(AnimationType.STOP_PLAYING, 0x00);
		animationCodes.put(AnimationType.BLINKING, 0x01);
		animationCodes.put(AnimationType.CYCLING, 0x02);
		animationCodes.put(AnimationType.CYCLING_ONLY, 0x04);
		animationCodes.put(AnimationType.DEMO, 0x05);
		animationCodes.put(AnimationType.CONNECTION, 0x04);
		animationCodes.put(AnimationType.CONNECTED, 0x03);
		animationCodes.put(AnimationType.DE_ME_TEST, 0x06);
		animationCodes.put(AnimationType.BOOTING, 0x07);
	}

	protected AnimationType animation;
	protected boolean force;

	public PlayAnimationCommand() {
		this.animation = AnimationType.STOP_PLAYING;
		this.force = true;
	}

	public PlayAnimationCommand(AnimationType animation) {
		this.animation = animation;
		this.force = true;
	}

	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);

		int graphicalType = 3;
		if (animation == AnimationType.CONNECTION) {
			graphicalType = 4;
		} else if (animation == AnimationType.CONNECTED) {
			graphicalType = 5;
		}

		// putInt writes big-endian, and reading the same bytes back as little-endian reverses
		// them, so writing that int big-endian into b2 leaves the bytes low first: type 3 becomes
		// 03 00 00 00.
		ByteBuffer b1 = ByteBuffer.allocate(4);
		b1.putInt(graphicalType);
		b1.rewind();

		ByteBuffer b2 = ByteBuffer.allocate(4);
		b2.putInt(b1.order(ByteOrder.LITTLE_ENDIAN).getInt());
		pkt.putPayload(0, b2);

		ByteBuffer b3 = ByteBuffer.allocate(4);
		b3.putInt((animationCodes.get(animation)).intValue());
		b3.rewind();

		ByteBuffer b4 = ByteBuffer.allocate(4);
		b4.putInt(b3.order(ByteOrder.LITTLE_ENDIAN).getInt());

		pkt.putPayload(4, b4);

		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {
		return !force && command.getCommandId() == getCommandId() && animation == ((PlayAnimationCommand)command).animation;
	}

	@Override
	public int getCommandId() {
		return 25;
	}

	@Override
	public String toString() {
		return "[PlayAnimationCommand] : Animation[" + animation.toString() + "]; Force[" + force + "]";
	}

	@Override
	public int getSize() {
		// The two four-byte ints make up the eight bytes.
		return 8;
	}

	@Override
	public int getGroupId() {
		return 5462;
	}

}
