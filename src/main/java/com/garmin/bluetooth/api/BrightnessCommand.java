package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The brightness command, adjusting the display brightness. A brightness of 0 means automatic adjustment.
 */
public class BrightnessCommand implements Command {
    /**
     * 0 means automatic. Only the default constructor leaves it at 0, since setBrightness clamps
     * to 1..100.
     */
    private int brightness = 0;
    /**
     * True by default, which makes isEqualTo return false until it is cleared.
     */
    protected boolean force = true;

    /**
     * Default constructor.
     *
     * @see #setBrightness
     */
    public BrightnessCommand() {
    }

    /**
     * Constructor.
     *
     * @see #setBrightness
     *
     * @param brightness  Value between 1 and 100.
     */
    public BrightnessCommand(int brightness) {
        setBrightness(brightness);
    }

    /**
     * Set the brightness.
     *
     * @param brightness Sets the brightness. Values below 1 become 1, values above 100 become 100.
     */
    public void setBrightness(int brightness) {
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 100) {
            brightness = 100;
        }
        this.brightness = brightness;
    }

    @Override
    public ByteBuffer encode(Packet packet) {
        packet.setCommand(this);

        // Auto mode writes 8 bytes: int 2 then int 0. Each is byte-swapped so it lands
        // little-endian, giving 02 00 00 00 00 00 00 00.
        if (isAuto()) {
            ByteBuffer buff1 = ByteBuffer.allocate(4);
            Integer i1 = 0x00000002;

            buff1.putInt(i1);
            buff1.rewind();

            ByteBuffer b1 = ByteBuffer.allocate(4);
            b1.putInt(buff1.order(ByteOrder.LITTLE_ENDIAN).getInt());
            packet.putPayload(0, b1);

            ByteBuffer buff2 = ByteBuffer.allocate(4);
            i1 = 0x00000000;

            buff2.putInt(i1);
            buff2.rewind();

            ByteBuffer b2 = ByteBuffer.allocate(4);
            b2.putInt(buff2.order(ByteOrder.LITTLE_ENDIAN).getInt());
            packet.putPayload(4, b2);
        } else {
            // A manual level is a 2-byte little-endian short, so 75 becomes 4B 00.
            ByteBuffer buff1 = ByteBuffer.allocate(2);
            Short s1 = (short) brightness;

            buff1.putShort(s1);
            buff1.rewind();

            ByteBuffer b1 = ByteBuffer.allocate(2);
            b1.putShort(buff1.order(ByteOrder.LITTLE_ENDIAN).getShort());
            packet.putPayload(0, b1);
        }

        return packet.build();
    }

    @Override
    public boolean isEqualTo(Command command) {
        if (force) {
            return false;
        } else if (command.getCommandId() != getCommandId()) {
            return false;
        } else {
            // The cast holds only if no other command class reports type id 0x15.
            return brightness == ((BrightnessCommand) command).brightness || (isAuto() &&
                    ((BrightnessCommand) command).isAuto());
        }
    }

    @Override
    public int getCommandId() {
        return 0x15;
    }

    @Override
    public String toString() {
        return "[BrightnessCommand] : " + (isAuto() ? "Auto" : "Brightness[" + brightness + "]") + "; Force[" + force +"]";
    }

    @Override
    public int getSize() {
        // Size and code follow the mode and must agree with what encode writes: 8 bytes for auto,
        // 2 otherwise.
        return isAuto() ? 8 : 2;
    }

    @Override
    public int getGroupId() {
        return isAuto() ? 5462 : 15;
    }

    /**
      * Determine whether automatic brightness adjustment is configured.
      *
      * @return True if set to auto, otherwise false.
      */
    public boolean isAuto() {
        return brightness == 0;
    }
}
