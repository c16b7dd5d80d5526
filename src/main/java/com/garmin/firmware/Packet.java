package com.garmin.firmware;

import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.Logger;

import java.io.ByteArrayOutputStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One packet of the HUD link. Outgoing, a command writes its payload into it and build frames it;
 * incoming, PackageDeserializer fills id, param and buffer.
 * <p>
 * A frame is 0x10, id, payload length, payload, checksum, 0x10 0x03, with each 0x10 after the id
 * doubled. The checksum is the two's complement of the byte sum of id, length and payload. A group id above 255
 * is sent as an IOP frame (id 0x7B) whose payload starts with the data length (4 bytes) and the
 * group id (2 bytes), little-endian.
 */
public class Packet {
    private static final byte DLE = 0x10;
    private static final byte ETX = 0x03;
    private static final int IOP_ID = 0x7B;

    /** packet id: the frame id, or the group id inside an IOP frame */
    public int id;
    /** payload length */
    public long param;
    /** the payload, after the IOP header for IOP frames */
    public ByteBuffer buffer;

    private Logger logger;
    private int groupId;
    private byte[] data = new byte[0];
    private int position;

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /** Starts a new payload of the command's size for its group id. */
    public void setCommand(Command command) {
        groupId = command.getGroupId();
        data = new byte[command.getSize()];
        position = 0;
    }

    /** Writes at the end of what is written so far. */
    public void putByte(byte value) {
        setByte(position, value);
    }

    public void putBoolean(boolean value) {
        putByte((byte) (value ? 1 : 0));
    }

    public void setByte(int index, byte value) {
        data[index] = value;
        position = Math.max(position, index + 1);
    }

    public void fill(int offset, int count, byte value) {
        for (int i = 0; i < count; i++) {
            setByte(offset + i, value);
        }
    }

    /** Copies the bytes from 0 up to the buffer's limit. */
    public void putPayload(int offset, ByteBuffer bytes) {
        for (int i = 0; i < bytes.limit(); i++) {
            setByte(offset + i, bytes.get(i));
        }
    }

    public ByteBuffer build() {
        ByteBuffer payload;
        int frameId = groupId;
        if (groupId > 0xFF) {
            frameId = IOP_ID;
            payload = ByteBuffer.allocate(6 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            payload.putInt(data.length).putShort((short) groupId);
        } else {
            payload = ByteBuffer.allocate(data.length);
        }
        payload.put(data);

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte checksum = (byte) (frameId + payload.capacity());
        frame.write(DLE);
        frame.write(frameId);
        writeEscaped(frame, (byte) payload.capacity());
        for (byte b : payload.array()) {
            checksum += b;
            writeEscaped(frame, b);
        }
        writeEscaped(frame, (byte) -checksum);
        frame.write(DLE);
        frame.write(ETX);

        if (logger != null)
            logger.debug("Packet", "build(): id[" + frameId + "] group[" + groupId + "] size[" + data.length + "]");
        return ByteBuffer.wrap(frame.toByteArray());
    }

    private static void writeEscaped(ByteArrayOutputStream frame, byte b) {
        frame.write(b);
        if (b == DLE) {
            frame.write(DLE);
        }
    }
}
