package com.garmin.bluetooth.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garmin.firmware.Packet;
import com.garmin.firmware.PackageDeserializer;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class CommandEncodingTest {

    /** Frames the command, decodes the frame with the library's deserializer and returns its payload. */
    private static byte[] payload(Command command) {
        ByteBuffer frame = command.encode(new Packet());
        PackageDeserializer deserializer = new PackageDeserializer();
        deserializer.addData(frame);
        Packet packet = deserializer.pollResponse(0);
        assertEquals(command.getGroupId(), packet.id);
        byte[] bytes = new byte[packet.buffer.remaining()];
        packet.buffer.get(bytes);
        return bytes;
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void eachCommandEncodesToItsBytes() {
        LaneAssistCommand lanes = new LaneAssistCommand();
        lanes.laneCount = 4;
        lanes.activeLanes = Arrays.asList(1, 2);
        // four lanes fill bits 5 to 2, lanes 1 and 2 are bits 4 and 3
        assertArrayEquals(bytes(0x02, 0x3C, 0x18), payload(lanes));

        ManeuverDistanceCommand distance = new ManeuverDistanceCommand();
        distance.distance = 12.3f;
        distance.unit = 1;
        assertArrayEquals(bytes(0x03, 0, 1, 2, 0xFF, 3, 1), payload(distance));
        distance.distance = 105;
        // a zero inside the number is sent as 10, a leading zero as 0
        assertArrayEquals(bytes(0x03, 0, 1, 10, 0, 5, 1), payload(distance));

        SpeedInfoCommand speed = new SpeedInfoCommand();
        speed.speedLimit = 50;
        // an IOP frame: length 16 (doubled, as 0x10), data length 10 and group 0x1555 little-endian, data
        assertArrayEquals(bytes(0x10, 0x7B, 0x10, 0x10, 10, 0, 0, 0, 0x55, 0x15,
                0x06, 0, 0, 0, 0, 0, 5, 0x0A, 0, 0xFF, 0xED, 0x10, 0x03), speed.encode(new Packet()).array());

        SchematicCommand schematic = new SchematicCommand();
        schematic.type = 1;
        schematic.exits = 0x08;
        schematic.availableExits = 0x10;
        assertArrayEquals(bytes(0x01, 1, 0x08, 0x10), payload(schematic));
        // roundabouts drop exits above the highest available one and always send bit 0
        schematic.type = 8;
        schematic.exits = (byte) 0xF0;
        schematic.availableExits = 0x06;
        assertArrayEquals(bytes(0x01, 8, 0x01, 0x06), payload(schematic));

        TrafficEtaCommand eta = new TrafficEtaCommand();
        eta.trafficActive = true;
        eta.startPercent = 5;
        eta.endPercent = 5;
        eta.etaShown = true;
        assertArrayEquals(bytes(0x05, 1, 0, 5, 1, 0x0A, 5, 0, 1), payload(eta));

        HeadingCommand heading = new HeadingCommand();
        heading.setHeading(-135f);
        assertArrayEquals(bytes(0x03, 0, 'S', 'W', 0, 0, 0), payload(heading));

        assertArrayEquals(bytes(2, 0, 0, 0, 0, 0, 0, 0), payload(new BrightnessCommand()));
        // a manual level goes out as a plain frame with id 15: DLE, id, length, payload, checksum, DLE ETX
        assertArrayEquals(bytes(0x10, 15, 2, 75, 0, 0xA4, 0x10, 0x03), new BrightnessCommand(75).encode(new Packet()).array());
    }
}
