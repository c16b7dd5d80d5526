/*
 * Image object that exposes its raw data as a ByteBuffer, its size as screen coordinates, and its
 * format.
 */
package com.rentatec.nk.iface;

import java.nio.ByteBuffer;

public interface NK_IImage extends NK_IObject {
    public abstract ByteBuffer getData();

    public abstract NK_ScreenCoordinates getSize();

    public abstract NK_ImageFormat getFormat();
}
