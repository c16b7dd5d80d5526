package com.rentatec.nk.gl.iface;

/**
 * Frame callbacks of the direct renderer, called on its thread around each frame it draws.
 */
public interface IDrawingListener
{
    /** Called before the renderer draws a frame. */
    void drawingStarted();

    /** Called after the renderer has drawn a frame. */
    void drawingFinished();
}
