/*
 * Writes a ten-byte speed frame at fixed indices: the header, digit bytes 7 down to 1 with the
 * least significant digit first, a warner byte at 8 and a unit byte at 9. Index 4 splits the
 * digits into the groups 7–5 and 3–1, and speedLimit and warningDistance decide which value fills
 * each group. With both at their defaults of 1000 and 200, every digit byte is 0x00.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;

/**
 * Speed info command, displaying a speed limit and a warning distance.
 */
public class SpeedInfoCommand implements Command {
    protected short speedLimit = 1000;
    protected short warningDistance = 200;
    protected boolean warnerActive = false;
    private final byte header = (byte)0x06;
    private final int size = 10;

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);
        packet.putByte(header);

        short sl = speedLimit;
        short wd = warningDistance;

        boolean isSpeedLimitChar = false;
        if (((speedLimit < 200)) && ((warningDistance == 0) || (warningDistance >= 200))) {
            isSpeedLimitChar = true;
        }

        boolean isWarningDistanceChar = false;
        if (warnerActive && warningDistance > 0 && warningDistance < 200) {
            isWarningDistanceChar = true;
        }

        // Byte 9 is 0x00 only when speedLimit ≥ 1000 and warningDistance ≥ 200. Byte 8 is 0xff
        // only for an active warner with a distance in 1–199.
        boolean unit = true;
        if ((speedLimit >= 1000) && (warningDistance >= 200)) {
            unit = false;
        }
        packet.setByte(9,(unit ? (byte)0xff : (byte)0x00));
        packet.setByte(8,(isWarningDistanceChar ? (byte)0xff : (byte)0x00));

        // Number of speed limit digit positions written so far
        int digitCount = 0;
        for (int i = 7; i > 0; i--) {
            // Unless either value is at its default, the speed flag flips here, so the limit moves
            // to the other group. For example, limit 80 with distance 150 gives 1, 5, 0x0a at
            // indices 5–7 and 0x0a, 8, 0x00 at 3–1; limit 300 with distance 0 gives 0x0a, 0x0a, 3
            // at 3–1.
            if (i == 4) {
                if ((speedLimit != 1000) && (warningDistance != 200)) {
                    isSpeedLimitChar = !isSpeedLimitChar;
                    if (warningDistance > 0) {
                        packet.fill(4,1,(byte)0xff);
                    } else if (speedLimit < 200) {
                        packet.fill(4,1,(byte)0x00);
                    } else {
                        packet.fill(4,4,(byte)0x00);
                    }
                } else {
                    packet.setByte(4,(byte)0x00);
                }
                continue;
            }

            if ((warningDistance > 0) && (warningDistance < 200) && i > 3) {
                short tens = (short)(wd % 10);
                wd /= 10;

                // A zero digit is sent as 0x0a unless it and every higher digit are zero, in which
                // case the position stays 0x00. Distance 50 gives 0x0a, 5, 0x00 at indices 7, 6,
                // 5.
                if ((tens == 0) && (wd == 0)) {
                    packet.setByte(i,(byte)0x00);
                } else {
                    packet.setByte(i,tens == 0 ? (byte)0x0a : (byte)tens);
                }
                continue;
            } else if (isSpeedLimitChar) {
                if (speedLimit < 1000) {
                    short tens = (short)(sl % 10);
                    sl /= 10;

                    // Leading zeros stay 0x00, except that a limit of exactly 0 sends one 0x0a at
                    // its first position.
                    if ((tens == 0) && (sl == 0) &&
                            (((digitCount == 0) && (speedLimit != 0)) || digitCount != 0)) {
                        packet.setByte(i,(byte)0x00);
                    } else {
                        packet.setByte(i,tens == 0 ? (byte)0x0a : (byte)tens);
                    }
                } else {
                    packet.setByte(i,(byte)0x00);
                }
                digitCount++;
                continue;
            } else {
                packet.setByte(i,(byte)0x00);
                continue;
            }
        }
        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        if (command.getCommandId() != getCommandId()) {
            return false;
        } else {
            return (speedLimit == ((SpeedInfoCommand) command).speedLimit) && (warningDistance == ((SpeedInfoCommand) command).warningDistance) && (warnerActive == ((SpeedInfoCommand) command).warnerActive);
        }
    }

    @Override
    public int getCommandId() {
        return 0x05;
    }

    @Override
    public String toString() {
        return "[Speed Info][" + speedLimit + "][" + warningDistance + "][" + (warnerActive ? "active warner" : "warner inactive") + "]";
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
