package com.garmin.firmware;

import java.nio.ByteBuffer;

public class ByteUtils
{

    // convert byte to unsigned short
    public static short unsignedByte(byte b)
    {
        // Masking keeps the value in 0..255; for example (byte)0xF0 gives 240, not -16.
        return (short) (b & 0xFF);
    }

    // unsigned value of a short, built from its big-endian bytes
    public static int swapShort(short s)
    {
        
        // The short is written big-endian and read back high byte first, so this gives the
        // unsigned value of s; (short)0xFFFE gives 65534.
        ByteBuffer b = ByteBuffer.allocate(2).putShort(s);
        int b0 = b.get(1) & 0xFF;
        int b1 = b.get(0) & 0xFF;
        int result = (b1 << 8) | (b0);
        return result;
    }

    // value of an int, built from its big-endian bytes and widened to long
    public static long swapInt(int i)
    {
        ByteBuffer b = ByteBuffer.allocate(4).putInt(i);
        
        int b3 = b.get(0) & 0xFF;
        int b2 = b.get(1) & 0xFF;
        int b1 = b.get(2) & 0xFF;
        int b0 = b.get(3) & 0xFF;
        long result = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0);
                
        return result;
    }
}
