/*
 * Gives a traffic box type, a distance and an NK_ITrafficMessage.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficBox extends NK_IObject {

    public abstract NK_TrafficBoxType getType();

    public abstract NK_Distance getDistance();

    public abstract NK_ITrafficMessage getTrafficMessage();
}
