/*
 * Holds traffic messages from NK_ITrafficManager.createTrafficSnapshot and gives a route relation
 * and a distance for each message. Event visibility can be set.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficSnapshot extends NK_IObject {

    public abstract NK_RouteRelation getRouteRelation(NK_ITrafficMessage rdsmessage);
    
    public abstract NK_Distance getDistance(NK_ITrafficMessage rdsmessage);

    public abstract boolean setEventsVisibility(boolean visibility);

    public abstract NK_IObjectArray<NK_ITrafficMessage> getTrafficMessages();
}
