package com.garmin.guidance.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garmin.bluetooth.api.BrightnessCommand;
import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.HeadingCommand;
import com.garmin.firmware.Packet;
import com.garmin.firmware.PackageDeserializer;
import com.rentatec.nk.iface.NK_BranchType;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IBranch;
import com.rentatec.nk.iface.NK_ILane;
import com.rentatec.nk.iface.NK_ILaneInfo;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISchematicView;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_SchematicViewType;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_Time;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The HUD commands as HudService builds them from kernel values, down to the bytes sent. */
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

    /** A kernel object answering each getter by name; methods with an index argument get it mapped. */
    @SuppressWarnings("unchecked")
    private static <T> T kernel(Class<T> type, Object... nameValuePairs) {
        Map<String, Object> answers = new TreeMap<String, Object>();
        for (int i = 0; i < nameValuePairs.length; i += 2) answers.put((String) nameValuePairs[i], nameValuePairs[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            return args != null && answer instanceof Object[] ? ((Object[]) answer)[(Integer) args[args.length - 1]] : answer;
        });
    }

    @Test
    public void eachCommandEncodesToItsBytes() {
        // lanes [none, route, plain, route]: three lanes centred on bits 5 to 3, lanes 0 and 2 active
        NK_ILane route = kernel(NK_ILane.class, "getRouteFlag", true);
        NK_ILane plain = kernel(NK_ILane.class, "getRouteFlag", false);
        NK_ILaneInfo laneInfo = kernel(NK_ILaneInfo.class, "getColumnCount", 4, "getActiveRow", 0,
                "getLane", new Object[] {null, route, plain, route});
        assertArrayEquals(bytes(0x02, 0x38, 0x28), payload(new LaneHighlights(laneInfo)));
        // 12 lanes, lanes 5 to 8 active: the four-lane window (bits 7 and 0) shows exactly them
        NK_ILaneInfo wide = kernel(NK_ILaneInfo.class, "getColumnCount", 12, "getActiveRow", 0,
                "getLane", new Object[] {plain, plain, plain, plain, plain, route, route, route, route, plain, plain, plain});
        assertArrayEquals(bytes(0x02, 0xBD, 0x3C), payload(new LaneHighlights(wide)));

        // 800 m preferring miles is 0.8 (unit 3): digits 0 and 8 around the point marker 255
        assertArrayEquals(bytes(0x03, 0, 0, 10, 0xFF, 8, 3),
                payload(new DistanceFormatter(new NK_Distance(800, NK_MeasurementUnit.UNIT_METER), true)));
        // 105 ft stays in feet (unit 8); a zero inside the number is sent as 10
        assertArrayEquals(bytes(0x03, 0, 1, 10, 0, 5, 8),
                payload(new DistanceFormatter(new NK_Distance(105, NK_MeasurementUnit.UNIT_FOOT), false)));
        // 2100 m is 2.1 km (unit 3): the tenths digit is kept although 2.1f lies just below 2.1
        assertArrayEquals(bytes(0x03, 0, 0, 2, 0xFF, 1, 3),
                payload(new DistanceFormatter(new NK_Distance(2100, NK_MeasurementUnit.UNIT_METER), false)));

        // an IOP frame: length 16 (doubled, as 0x10), data length 10 and group 0x1555 little-endian, data
        SpeedRange speed = new SpeedRange(new NK_Speed(50, NK_MeasurementUnit.UNIT_METER), null, false);
        assertArrayEquals(bytes(0x10, 0x7B, 0x10, 0x10, 10, 0, 0, 0, 0x55, 0x15,
                0x06, 0, 0, 0, 0, 0, 5, 0x0A, 0, 0xFF, 0xED, 0x10, 0x03), speed.encode(new Packet()).array());
        // and it is read back whole, the doubled length counted once
        assertArrayEquals(bytes(0x06, 0, 0, 0, 0, 0, 5, 0x0A, 0, 0xFF), payload(speed));

        // right roundabout, target at 90 (bit 2), allowed at -90 and 30 (rounded to 45): exits above
        // the highest available one are dropped and bit 0 is always sent
        NK_IBranch target = kernel(NK_IBranch.class, "getAngle", 90f, "getType", NK_BranchType.BRANCH_TARGET);
        NK_IBranch left = kernel(NK_IBranch.class, "getAngle", 270f, "getType", NK_BranchType.BRANCH_ALLOWED);
        NK_IBranch right = kernel(NK_IBranch.class, "getAngle", 30f, "getType", NK_BranchType.BRANCH_ALLOWED);
        NK_IObjectArray<?> branches = kernel(NK_IObjectArray.class, "getCount", 3,
                "getArrayObject", new Object[] {target, left, right});
        NK_ISchematicView roundabout = kernel(NK_ISchematicView.class,
                "getType", NK_SchematicViewType.SCHEMATIC_ROUNDABOUT_RIGHT, "getBranches", branches);
        assertArrayEquals(bytes(0x01, 8, 0x05, 0x04), payload(new SchematicView(roundabout)));

        // arrival at 9:05 with the traffic box: hour tens blank, minute tens 0 sent as 10
        assertArrayEquals(bytes(0x05, 1, 0, 9, 1, 0x0A, 5, 1, 1),
                payload(new TargetTime(true, new NK_Time(9, 5, 0, 0), false)));

        assertArrayEquals(bytes(0x03, 0, 'S', 'W', 0, 0, 0), payload(new HeadingCommand(-135f)));

        assertArrayEquals(bytes(2, 0, 0, 0, 0, 0, 0, 0), payload(new BrightnessCommand()));
        // a manual level goes out as a plain frame with id 15: DLE, id, length, payload, checksum, DLE ETX
        assertArrayEquals(bytes(0x10, 15, 2, 75, 0, 0xA4, 0x10, 0x03), new BrightnessCommand(75).encode(new Packet()).array());
    }
}
