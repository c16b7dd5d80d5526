/*
 * Extends the route snapshot with display state, namely visibility and an int style, each settable
 * with a boolean result. It also adds a road-type containment check and a trailless alternate
 * target coordinate.
 */
package com.rentatec.nk.iface;

public interface NK_IRoute extends NK_IRouteSnapshot {
    public abstract boolean containsElement(NK_RoadType roadType);

    public abstract boolean getVisibility();

    public abstract boolean setVisibility(boolean visibility);

    public abstract int getStyle();

    public abstract boolean setStyle(int style);

    public abstract NK_Coordinates getTraillessAlternateTarget();
} // END-INTERFACE
