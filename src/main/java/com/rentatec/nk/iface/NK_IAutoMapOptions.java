/*
 * Reads the map alignment and sets the alignment, orientation and refresh mode; each setter
 * returns a boolean.
 */
package com.rentatec.nk.iface;

public interface NK_IAutoMapOptions extends NK_IObject {
    public abstract NK_MapAlignment getMapAlignment();

    public abstract boolean setMapAlignment(NK_MapAlignment alignment);

    public abstract boolean setMapOrientation(NK_MapOrientation orientation);

    public abstract boolean setRefreshMode(NK_RefreshMode mode);
}
