/*
 * Declares a byte sink whose write takes a whole array and returns a boolean; NK_ISerializer
 * stores through it.
 */
package com.rentatec.nk.iface;

public interface NK_IOutputStream {
    public abstract boolean write(final byte[] data);
}
