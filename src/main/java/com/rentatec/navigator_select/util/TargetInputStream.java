/*
 * Serves a byte array to the kernel in exact-size reads from a cursor that moves forward.
 */
package com.rentatec.navigator_select.util;

import com.rentatec.nk.iface.NK_IInputStream;

/**
 * Hands a stored target's bytes to the kernel's serializer.
 */
public class TargetInputStream implements NK_IInputStream {

    private final byte[] bytes;
    private int position;

    public TargetInputStream(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean read(byte[] data) {
        // A read past the end copies nothing and keeps the position: with 10 bytes at position 8,
        // a 4-byte read fails.
        if (position + data.length > bytes.length) {
            return false;
        }
        System.arraycopy(bytes, position, data, 0, data.length);
        position += data.length;
        return true;
    }
}
