package com.rentatec.nk.gl.iface;

/**
 * Surface that the direct renderer draws into, called on the renderer thread.
 */
public interface IRenderTarget
{
    /** Creates the GL surface and context. */
    void init();

    /** Takes the draw lock. */
    void lock();

    /** Releases the draw lock. */
    void unlock();

    /** Destroys the GL surface and context, so that drawing can start again later. */
    void cleanUp();
}
