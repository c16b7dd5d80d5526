/*
 * Checks that the frame deserializer drops a frame with a bad checksum and rebuilds a frame
 * delivered in two parts.
 */
package com.garmin.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class PackageDeserializerTest {
    @Test
    public void aSplitFrameIsReassembledAndABadChecksumIsDropped() {
        PackageDeserializer deserializer = new PackageDeserializer();
        // From id through checksum, 0x06+0x01+0x7B+0x7E is 256, which is zero modulo 256. With
        // 0x7F the sum is 257, and only the first frame is accepted.
        byte[] ack = {0x10, 0x06, 0x01, 0x7B, 0x7E, 0x10, 0x03};
        byte[] corrupt = {0x10, 0x06, 0x01, 0x7B, 0x7F, 0x10, 0x03};

        assertFalse(deserializer.addData(ByteBuffer.wrap(corrupt)));
        assertNull(deserializer.pollResponse(0));

        // The first four bytes end inside the frame, so addData reports no complete frame until
        // the last three arrive.
        assertFalse(deserializer.addData(ByteBuffer.wrap(ack, 0, 4)));
        assertTrue(deserializer.addData(ByteBuffer.wrap(ack, 4, 3)));
        Packet packet = deserializer.pollResponse(0);
        assertEquals(0x06, packet.id);
        assertEquals(0x7B, packet.buffer.get() & 0xFF);
    }
}
