/*
 * Entry point to map drawing: it hands out the view control, drawing options, auto-map options and
 * display elements manager, triggers a redraw, and attaches or detaches drawing listeners for each
 * image type.
 */
package com.rentatec.nk.iface;

public interface NK_IDrawingEngine extends NK_IObject {
    public abstract NK_IViewControl getViewControl();

    public abstract NK_IDrawingOptions getDrawingOptions();

    public abstract NK_IAutoMapOptions getAutoMapOptions();

    public abstract NK_IDisplayElementsManager getDisplayElementsManager();

    public abstract boolean redraw();

    public abstract boolean attachListener(NK_ImageType type, NK_IDrawingListener listener);

    public abstract boolean detachListener(NK_ImageType type, NK_IDrawingListener listener);
}
