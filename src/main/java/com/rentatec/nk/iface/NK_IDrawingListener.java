/*
 * Listener told when drawing starts and when it finishes, the finish carrying an
 * NK_IDrawingResult.
 */
package com.rentatec.nk.iface;

public interface NK_IDrawingListener extends NK_IListenerBase {
    public abstract void drawingStarted();

    public abstract void drawingFinished(NK_IDrawingResult result);
}
