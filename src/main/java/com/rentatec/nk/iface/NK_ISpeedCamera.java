/*
 * Describes one speed camera: type, speed limit, coordinates, distance and a settable highlight
 * flag. It also gives an int id through the upper-case GetDynamicPOIID.
 */
package com.rentatec.nk.iface;

public interface NK_ISpeedCamera extends NK_IObject {

    public abstract NK_SpeedCameraType getType();

    public abstract NK_Speed getSpeedLimit();

    public abstract NK_Coordinates getCoordinates();

    public abstract NK_Distance getDistance();

    public abstract boolean setHighlight(boolean highlight);

    public abstract boolean getHighlight();

    public int GetDynamicPOIID();

}
