/*
 * Lane object that exposes one boolean route flag.
 */
package com.rentatec.nk.iface;

public interface NK_ILane extends NK_IObject {
    public abstract boolean getRouteFlag();
}
