/*
 * Appends a nine-byte frame: header, traffic flag, three start-percentage bytes, two
 * end-percentage bytes, then the ETA-enabled and ETA-shown flags. A percentage of 100 or more is
 * sent as zero bytes, and a lower one is split into a tens digit and a units digit.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;

/**
 * The traffic/ETA command, displaying traffic percentages or the ETA.
 */
public class TrafficEtaCommand implements Command {
    protected boolean trafficActive = false;
    protected short startPercent = 100;
    protected short endPercent = 100;
    protected boolean etaShown = false;
    protected boolean etaEnabled = false;
    private final byte header = (byte)0x05;
    private final int size = 9;

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);
        packet.putByte(header);
        packet.putBoolean(trafficActive);
        // A zero tens digit is sent as 0x00 and a zero units digit as 0x0a, followed by a true
        // flag. So 5 gives 0x00, 5 and 40 gives 4, 0x0a.
        if (startPercent < 100) {
            packet.putByte(startPercent / 10   == 0 ? (byte)0x00 : (byte)(startPercent / 10));
            packet.putByte(startPercent % 10 == 0 ? (byte)0x0a : (byte)(startPercent % 10));
            packet.putBoolean(true);
        } else {
            packet.putByte((byte)0x00);
            packet.putByte((byte)0x00);
            packet.putByte((byte)0x00);
        }
        // Here a zero tens digit is sent as 0x0a rather than 0x00, so 5 gives 0x0a, 5 and 0 gives
        // 0x0a, 0x0a. No flag byte follows.
        if (endPercent < 100) {
            packet.putByte(endPercent / 10   == 0 ? (byte)0x0a : (byte)(endPercent / 10));
            packet.putByte(endPercent % 10 == 0 ? (byte)0x0a : (byte)(endPercent % 10));
        } else {
            packet.putByte((byte)0x00);
            packet.putByte((byte)0x00);
        }
        packet.putBoolean(etaEnabled);
        packet.putBoolean(etaShown);
        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        if (command.getCommandId() != getCommandId()) {
            return false;
        } else {
            // Matches only when the ETA flag, the traffic flag and both percentages agree.
            // etaEnabled is never compared.
            return (etaShown == ((TrafficEtaCommand) command).etaShown) &&
                    (trafficActive == ((TrafficEtaCommand) command).trafficActive)
                    && (startPercent == ((TrafficEtaCommand) command).startPercent) && (endPercent == ((TrafficEtaCommand) command).endPercent);
        }
    }

    @Override
    public int getCommandId() {
        return 0x04;
    }

    @Override
    public String toString() {
        // etaShown selects the label, and trafficActive appears only in traffic labels.
        String value = new String();
        value += etaShown ? "[ETA]" : ("[Traffic]" + (trafficActive ? "[activate]" : "[deactivate]"));
        value += "[" + startPercent + ":" + endPercent + "]";
        return value;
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
