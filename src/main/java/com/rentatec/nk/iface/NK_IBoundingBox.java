/*
 * Box object that gives its center coordinates, merges with another box and scales by a factor.
 */
package com.rentatec.nk.iface;

public interface NK_IBoundingBox extends NK_IObject {
    public abstract NK_Coordinates getCenter();

    public abstract boolean merge(NK_IBoundingBox box);

    public abstract boolean scale(float factor);
}
