/*
 * Reads and sets the map style, reads the render mode, and reads or sets whether a given display
 * element is visible.
 */
package com.rentatec.nk.iface;

public interface NK_IDrawingOptions extends NK_IObject {
    public abstract NK_MapStyle getMapStyle();

    public abstract boolean setMapStyle(NK_MapStyle style);

    public abstract NK_RenderMode getRenderMode();

    public abstract boolean getVisibility(NK_DisplayElement element);

    public abstract boolean setVisibility(NK_DisplayElement element, boolean visible);
}
