/*
 * Appends a four-byte schematic frame to the packet: command code, type, exit bits and
 * available-exit bits. For types 4 and 8 the sent exit bits are derived from the available exits,
 * with bit 0 then forced on.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;

/**
 * The schematic command, encapsulating the type, the exits and the available exits.
 */
public class SchematicCommand implements Command {
    protected byte type = 0;
    protected byte exits = 0;
    protected byte availableExits = 0;
    private final byte commandCode = 1;
    private final int size = 4;

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);
        packet.putByte(commandCode);
        packet.putByte(type);

        // Working copies leave the stored fields as set, so toString and isEqualTo see the
        // original values.
        byte actualExits = exits;
        byte actualAvailableExits = availableExits;

        // Types 4 and 8 derive the sent exit bits from the available exits
        if (type == 4 || type == 8) {
            if (type == 4) {
                // At step i the mask is 2^i−1, so the first hit comes one step after the lowest
                // available bit k above bit 0, and exit bits 1 to k−1 are cleared. For example,
                // 0x08 hits at i=4 with mask 15, and (15/2)&0xFFFE = 6 clears bits 1 and 2.
                short mask = 0;
                for (int i = 0; i < 8; i++) {
                    if (((int)availableExits & 0x000000FE & mask) > 0) {
                        actualExits &= (byte)(~((mask / 2) & (short)0xFFFE));
                        break;
                    }
                    mask |= (int)Math.pow(2, i);
                }
            } else if (type == 8) {
                // At step i the mask holds bits i to 7, so the first empty test comes just above
                // the highest available bit and clears every exit bit from there up. For example,
                // 0x05 fails at i=3 with mask 0xF8, which clears bits 3 to 7.
                short mask = (short)0x00FF;
                for (int i = 0; i < 8; i++) {
                    if (((int)availableExits & mask) == 0) {
                        actualExits &= (byte)(~mask);
                        break;
                    }
                    mask &= (short)~((int)Math.pow(2, i));
                }
            }
            actualExits |= (byte)0x01;
        }

        packet.putByte(actualExits);
        packet.putByte(actualAvailableExits);
        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        if (command.getCommandId() != getCommandId()) {
            return false;
        } else {
            return type == ((SchematicCommand) command).type &&
                    exits == ((SchematicCommand) command).exits &&
                    availableExits == ((SchematicCommand) command).availableExits;
        }
    }

    @Override
    public int getCommandId() {
        return 0x00;
    }

    @Override
    public String toString() {
        return "[Schematic]: Type[" + type + "] " +
                "Exits[" + exits + "] " +
                "AvailableExits[" + availableExits + "]";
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
