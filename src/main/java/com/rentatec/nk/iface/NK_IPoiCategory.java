/*
 * Describes one POI category: its name, icon, supplier and int identifier. Its visibility can be
 * read, and setVisibility changes it and returns a boolean.
 */
package com.rentatec.nk.iface;

public interface NK_IPoiCategory extends NK_IObject {
    public abstract String getName();

    public abstract boolean setVisibility(NK_Visibility visibility);

    public abstract NK_Visibility getVisibility();

    public abstract NK_IImage getIcon();

    public abstract NK_PoicatSupplier getSupplier();

    public abstract int getIdentifier();
} // END-INTERFACE
