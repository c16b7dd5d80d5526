/*
 * Appends a two-byte frame, a fixed header byte followed by the active flag, and builds the
 * packet; getSize reports those two bytes. Another command with the same id counts as equal only
 * when its active flag matches. It is cast to SpeedcamWarnerCommand, so a different class with
 * that id throws ClassCastException.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;

/**
 * Speed camera warner command, switching the warner on or off.
 */
public class SpeedcamWarnerCommand implements Command {
    protected boolean active = false;
    private final byte header = (byte)0x04;
    private final int size = 2;

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);
        packet.putByte(header);
        packet.putBoolean(active);
        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        if (command.getCommandId() != getCommandId()) {
            return false;
        } else {
            return active == ((SpeedcamWarnerCommand) command).active;
        }
    }

    @Override
    public int getCommandId() {
        return 0x03;
    }

    @Override
    public String toString() {
        return "[Speedcam Warner][" + (active ? "active" : "inactive") + "]";
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getGroupId() {
        return 5461;
    }
}
