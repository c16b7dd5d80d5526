/*
 * Country object that returns the speed limit for a given speed category.
 */
package com.rentatec.nk.iface;

public interface NK_ICountryInfo extends NK_IObject {
    public abstract NK_Speed getSpeedLimit(NK_SpeedCategory category);
}
