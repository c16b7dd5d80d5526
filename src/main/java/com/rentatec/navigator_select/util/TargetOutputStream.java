/*
 * Gathers every chunk the kernel writes into one growing buffer, which getBytes reads back whole.
 */
package com.rentatec.navigator_select.util;

import com.rentatec.nk.iface.NK_IOutputStream;

import java.io.ByteArrayOutputStream;

/**
 * Collects what the kernel's serializer writes for a target.
 */
public class TargetOutputStream implements NK_IOutputStream {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Override
    public boolean write(byte[] data) {
        bytes.write(data, 0, data.length);
        return true;
    }

    public byte[] getBytes() {
        // Returns a new copy of all bytes written so far; later writes don't change it.
        return bytes.toByteArray();
    }
}
