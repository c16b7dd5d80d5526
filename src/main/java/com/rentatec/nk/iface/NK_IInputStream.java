package com.rentatec.nk.iface;

public interface NK_IInputStream {
    /** read fills the whole array, returning false when that many bytes are not available. */
    public abstract boolean read(byte[] data);
}
