/*
 * Pairs an NK_ReroutingReason with an NK_ITrafficMessage.
 */
package com.rentatec.nk.iface;

public interface NK_IReroutingInfo extends NK_IObject {

    public abstract NK_ReroutingReason getReroutingReason();

    public abstract NK_ITrafficMessage getTrafficMessage();
}
