/*
 * Encodes one flag into an 8-byte payload: four fixed mode bytes, a byte of 1 or 0 taken from
 * enabled, and three zero bytes. The payload goes in at offset 0, and then the packet is built.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;

/**
 * Command sending a single boolean flag.
 */
public class BooleanFlagCommand implements Command {
    private Boolean enabled = false;

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);

        ByteBuffer buff1 = ByteBuffer.allocate(8);

        byte[] mode = new byte[] {0x0f, 0, 0, 0};
        buff1.put(mode, 0, 4);
        buff1.put((byte) (enabled ? 1 : 0));
        buff1.put(new byte[3], 0, 3);

        packet.putPayload(0, buff1);

        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        // Returns false for any command passed in.
        return false;
    }

    @Override
    public int getCommandId() {
        return 0x32;
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public int getGroupId() {
        return 5462;
    }
}
