package com.rentatec.navigator_select.util;

import com.rentatec.nk.iface.NK_ILocation;

/**
 * Receives the result of a LocationResolver task on the UI thread.
 */
public interface LocationCallback {
    /**
     * @param location the map location found, or null when the position is outside the maps
     */
    void onLocationResolved(NK_ILocation location);
}
