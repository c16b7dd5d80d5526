/*
 * Describes one intermediate route point: float latitude and longitude, route distance and
 * estimated time. Its getters begin with an upper-case Get.
 */
package com.rentatec.nk.iface;

public interface NK_IRouteViaPoint extends NK_IObject {
    public abstract float GetLatitude();

    public abstract float GetLongitude();

    public abstract NK_Distance GetRouteDistance();

    public abstract NK_Time GetEstimatedViaTime();
}

//END-INTERFACE
