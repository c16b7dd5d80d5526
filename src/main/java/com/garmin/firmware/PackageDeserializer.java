/*
 * Rebuilds packets from a byte stream that arrives in arbitrary chunks: addData copies each chunk
 * into a 256-byte working buffer, and searchForFrame scans it for frames that begin after a 0x10
 * and end with 0x10 0x03. Each complete frame is unescaped by processIopFrame, checked by
 * verifyChecksum and queued as a Packet, which another thread takes with pollResponse. frameStart,
 * escapeCount and pendingDelimiter carry a partly received frame from one call to the next, and
 * searchForFrame compacts the buffer so that frame begins at index 0. Type 123 frames carry a
 * param and id at the head of the payload; other frames use their type and length bytes.
 */
package com.garmin.firmware;

import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.exception.CommandException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PackageDeserializer implements PacketFrame {

    private final BlockingQueue<Packet> responseQueue;
    /**
     * Working buffer capacity; a partial frame that fills all of it is discarded by addData.
     */
    private static int BUFFER_SIZE = 256;
    /**
     * Value of frameStart while no frame start has been seen.
     */
    private static int INVALID_POSITION = -1;
    private ByteBuffer buffer;
    /**
     * Doubled 0x10 pairs seen since frameStart; each makes the unescaped payload one byte shorter
     * than the raw frame.
     */
    private int escapeCount;
    private int frameStart;
    /**
     * True when the last scanned byte was a 0x10 whose following byte had not yet arrived.
     */
    private boolean pendingDelimiter;
    private Logger logger;


    public PackageDeserializer() {
        this.responseQueue = new LinkedBlockingQueue<Packet>();
        this.buffer = ByteBuffer.allocate(BUFFER_SIZE);
        this.escapeCount = 0;
        this.frameStart = PackageDeserializer.INVALID_POSITION;
        this.logger = null;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    public boolean addData(ByteBuffer data) {
        int size;

        synchronized (this.responseQueue) {
            // Queue size before scanning; the result compares against it, so true means the queue
            // grew during this call.
            size = this.responseQueue.size();
        }

        if (logger != null)
            logger.debug("PackageDeserializer", "processCommandData()");

        while (data.hasRemaining()) {
            // The buffer is full with no complete frame in it; everything is dropped and scanning
            // restarts with the new bytes.
            if (!this.buffer.hasRemaining()) {
                if (logger != null)
                    logger.error("PackageDeserializer", ".processCommandData(): Main data buffer is full and we have new data: size[" + (data.limit() - data.position()) + "]; frameStart[" + this.frameStart + "]");

                this.buffer.clear();
                this.frameStart = PackageDeserializer.INVALID_POSITION;
                this.escapeCount = 0;
            }

            // Copies only what fits, e.g. 300 bytes into an empty buffer go in as 256, are scanned
            // and compacted, and the remaining 44 follow in a later pass.
            int chunk = Math.min(this.buffer.remaining(), data.remaining());
            ByteBuffer part = data.duplicate();
            part.limit(part.position() + chunk);

            // After compaction the position is just past the kept bytes; mark, put, limit and
            // reset leave the new bytes between position and limit, so scanning starts at the new
            // data while the kept bytes stay before it.
            this.buffer.mark();
            this.buffer.put(part);
            // put advanced only the duplicate, so the caller's buffer is moved on by hand.
            data.position(data.position() + chunk);
            this.buffer.limit(this.buffer.position());
            this.buffer.reset();

            this.searchForFrame();
        }

        return size < this.responseQueue.size();
    }

    public Packet pollResponse(int timeout) {
        Packet packet = null;

        try {
            // Waits at most timeout milliseconds and returns null if nothing arrives; on interrupt
            // it also returns null and restores the thread's interrupt flag.
            packet = responseQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            if (logger != null)
                logger.warning("PackageDeserializer", ".takeNextResponse(): timeout[" + timeout + "] interrupted wile waiting for a command");
            Thread.currentThread().interrupt();
        }

        return packet;
    }


    // Frames are delimited by 0x10 at the start and 0x10 0x03 at the end; a 0x10 inside a frame is doubled
    private void searchForFrame() {
        // A 0x10 kept from the last call sits just before the new data; it is taken as the current
        // byte (the initial value 16) without reading, so the byte after it is examined now.
        boolean alreadyProcesed = this.pendingDelimiter && (this.buffer.position() > 0) && (this.buffer.get(this.buffer.position() - 1) == 16);
        this.pendingDelimiter = false;

        byte currentByte = 16;
        while (this.buffer.position() < this.buffer.limit()) {

            if (alreadyProcesed) {
                alreadyProcesed = false;
            } else {
                currentByte = this.buffer.get();
            }

            if (currentByte == 16) {

                // The byte after a 0x10 is peeked, not consumed, because it decides what the 0x10
                // means.
                if (this.buffer.remaining() > 0) {
                    byte peekByte = this.buffer.get(this.buffer.position());

                    if (peekByte == 16) {
                        this.buffer.get();
                        // A doubled 0x10 is one escaped data byte. The count lets processIopFrame
                        // size the unescaped payload.
                        this.escapeCount++;

                    } else if (peekByte == 3) {
                        // Example: bytes 10 01 02 AA BB 98 10 03 give frameStart 1 and nextFrame
                        // 8, so processIopFrame gets length 5: type, length, two payload bytes and
                        // checksum.
                        int nextFrame = this.buffer.position() + 1;

                        try {
                            if (this.frameStart < 0)
                                throw new FrameException("Invalid frameStart marker: " + this.frameStart, this.logger);

                            this.buffer.position(this.frameStart);
                            // Leave out the trailing 0x10 0x03
                            this.processIopFrame(nextFrame - this.frameStart - 2);
                        } catch (Throwable ex) {
                            if (logger != null)
                                logger.error("PackageDeserializer", ".searchForFrame(): Failed to process found frame. Exception: " + ex.getMessage());
                        }

                        // Whether the frame was accepted or dropped by the catch above, the frame
                        // state resets and scanning resumes after the 0x03.
                        this.frameStart = PackageDeserializer.INVALID_POSITION;
                        this.buffer.position(nextFrame);
                        this.escapeCount = 0;

                    } else {

                        if ((logger != null) && (this.frameStart > PackageDeserializer.INVALID_POSITION)) {
                            logger.warning("PackageDeserializer", ".searchForFrame(): Rewrite a valid frameStart: " + this.frameStart);
                        }
                        // 0x10 followed by any other byte opens a frame; frameStart points at the
                        // type byte, and an unfinished earlier frame is abandoned.
                        this.frameStart = this.buffer.position();
                        this.escapeCount = 0;
                    }
                } else {
                    // The 0x10 is the last byte received, so its meaning is decided when the next
                    // chunk arrives.
                    this.pendingDelimiter = true;
                    break;
                }
            }
        }

        // An open frame is kept from its start and lands at index 0 after compact, hence
        // frameStart 0; without one, only the last scanned byte is kept so a trailing 0x10
        // survives for pendingDelimiter.
        if (this.frameStart > PackageDeserializer.INVALID_POSITION) {
            this.buffer.position(this.frameStart);
            this.frameStart = 0;
        } else if (this.buffer.position() > 0) {
            this.buffer.position(this.buffer.position() - 1);
        }

        // Moves the kept bytes to the front and returns the buffer to write mode for addData.
        this.buffer.compact();
    }


    // length counts the type, length, escaped payload and checksum bytes
    private void processIopFrame(int length) {
        // The escape copies and the three bytes for type, length and checksum are not payload;
        // e.g. length 5 with no escapes gives a 2-byte payload.
        if (length - escapeCount - 3 < 0)
            throw new FrameException("Invalid frame length: " + length, logger);

        ByteBuffer data = ByteBuffer.allocate(length - escapeCount - 3);

        Frame frame = new Frame();
        frame.setType(ByteUtils.unsignedByte(buffer.get()));
        frame.setLength(ByteUtils.unsignedByte(buffer.get()));
        // A length byte of 0x10 arrives doubled; its copy is consumed and subtracted here,
        // matching the escape searchForFrame already counted.
        if (frame.getLength() == 16) {
            if (buffer.get() != 16)
                throw new FrameException("Frame delimiter is not dupplicated!", logger);
            --length;
        }

        // Counts down until only the checksum is left, e.g. length 5 reads two payload bytes.
        while (--length > 2) {
            byte currentByte = buffer.get();
            // A doubled 0x10 is stored once and uses up two counted bytes; a lone 0x10 inside the
            // frame makes it invalid.
            if (currentByte == 16) {
                byte nextByte = buffer.get();
                if (nextByte == 16) {
                    --length;
                } else {
                    throw new FrameException("Frame delimiter is not dupplicated!", logger);
                }
            }

            data.put(currentByte);
        }

        // The payload array backs both the Frame used for the checksum and the queued packet's
        // buffer.
        data.rewind();
        frame.setPayload(data.array());
        byte checksum = buffer.get();
        // A mismatch throws ChecksumException, so the packet is not queued.
        verifyChecksum(frame, checksum);

        Packet packet = new Packet();
        packet.buffer = data;
        // Type 123 payloads start with four bytes read into param and two into id; param is then
        // compared with the bytes left after those six.
        if (frame.isIopFrame()) {
            packet.param = ByteUtils.swapInt(data.order(ByteOrder.LITTLE_ENDIAN).getInt());
            packet.id = ByteUtils.swapShort(data.order(ByteOrder.LITTLE_ENDIAN).getShort());

            if ((packet.param != data.remaining()) && (logger != null))
                logger.warning("PackageDeserializer", ".processIopFrame(): Size inconsistencies. Expected: " + data.remaining() + "; Ext protocol = " + packet.param);
        } else {
            // Other frames use the length byte as param and the type byte as id; the example frame
            // gives param 2 and id 1.
            packet.param = frame.getLength();
            packet.id = frame.getType();

            if ((frame.getLength() != data.capacity()) && (logger != null))
                logger.warning("PackageDeserializer", ".processIopFrame(): Size inconsistencies. Expected: " + data.capacity() + "; Protocol = " + frame.getLength());
        }

        // Marks the position after any header reads: 6 for type 123 frames, 0 otherwise.
        data.mark();
        synchronized (this.responseQueue) {
            this.responseQueue.add(packet);
        }
    }


    // The checksum is the two's complement of the byte sum of type, length and payload
    private void verifyChecksum(Frame frame, byte expectedChecksum) throws ChecksumException {
        // Byte arithmetic wraps mod 256: for type 1, length 2 and payload AA BB the sum is 0x68,
        // and ~0x68 + 1 gives the expected 0x98.
        byte checksum = 0;
        checksum += frame.getType();
        checksum += frame.getLength();

        // Only the first length bytes of the payload are summed; a length field larger than the
        // payload fails the check.
        if (frame.getLength() > frame.getPayload().length) {
            throw new ChecksumException();
        }

        for (int i = 0; i < frame.getLength(); i++) {
            checksum += frame.getPayload()[i];
        }

        checksum = (byte) ~checksum;
        checksum += 1;

        if (expectedChecksum != checksum) {
            throw new ChecksumException();
        }
    }


    // ***********       NESTED CLASSES         ************
    class ChecksumException extends RuntimeException {
        ChecksumException() {
            super("Checksum failed!");
        }
    }

    class FrameException extends CommandException {
        FrameException(String error, Logger log) {
            super("Failed to process frame: " + error, log);
        }
    }


    private static class Frame {

        private short type;
        private short length;
        private byte[] payload;

        /**
         * Type 123 selects the layout whose payload begins with param and id.
         */
        public boolean isIopFrame() {
            return this.type == 123;
        }

        public short getType() {
            return this.type;
        }

        public void setType(short type) {
            this.type = type;
        }

        public short getLength() {
            return this.length;
        }

        public void setLength(short length) {
            this.length = length;
        }

        public byte[] getPayload() {
            return this.payload;
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }
    }


}
