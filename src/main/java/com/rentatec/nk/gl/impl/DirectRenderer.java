package com.rentatec.nk.gl.impl;

import com.rentatec.nk.gl.iface.IRenderTarget;

/**
 * Java side of the kernel's native direct renderer. The natives are bound by the kernel library
 * that Server.createInstance() loads; without it each call throws UnsatisfiedLinkError.
 */
public class DirectRenderer
{
    /** Returns the OpenGL ES major version the renderer uses, or a non-positive value if unknown. */
    public static native int getGlVersion();

    /** Starts drawing into the given target; false when the renderer could not start. */
    public static native boolean startDirectRendering( IRenderTarget renderTarget );

    /** Stops drawing. */
    public static native void stopDirectRendering();
}
