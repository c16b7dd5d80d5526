/*
 * Wraps a traffic snapshot that lists its traffic messages and, for a given message, reports that
 * message's route relation and distance; it can also set the visibility of its events. Each of the
 * two per-message queries takes the message as its only argument in an ArgumentList. The message
 * list uses TrafficMessage's array factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;
import com.rentatec.nk.iface.NK_RouteRelation;

public class TrafficSnapshot extends ObjectBase implements NK_ITrafficSnapshot
    {
    public static ResultFactory<TrafficSnapshot> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICSNAPSHOT.ordinal();
	}

    @Override
    public NK_RouteRelation getRouteRelation(NK_ITrafficMessage rdsmessage)
	{
	// getRouteRelation and getDistance build identical argument lists; only the index, 0 or 1, and
	// the result factory differ.
	ArgumentList arguments = new ArgumentList();
	arguments.add(rdsmessage);
	return getRouteRelation.query(this, arguments);
	}

    @Override
    public NK_Distance getDistance(NK_ITrafficMessage rdsmessage)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(rdsmessage);
	return getDistance.query(this, arguments);
	}

    @Override
    public boolean setEventsVisibility(boolean visibility)
	{
	ArgumentList arguments = new ArgumentList();
	// The boolean is the only argument, and the Boolean answer is unboxed.
	arguments.add(visibility);
	return setEventsVisibility.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_ITrafficMessage> getTrafficMessages()
	{
	return getTrafficMessages.query(this);
	}

    private static Method<NK_RouteRelation> getRouteRelation = new Method<NK_RouteRelation>(0, new EnumFactory<NK_RouteRelation>(NK_RouteRelation.values()));
    private static Method<NK_Distance> getDistance = new Method<NK_Distance>(1, Distance.factory);
    private static Method<Boolean> setEventsVisibility = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<ObjectArray<NK_ITrafficMessage>> getTrafficMessages = new Method<ObjectArray<NK_ITrafficMessage>>(3, TrafficMessage.arrayFactory);

    private static class Factory extends ObjectFactory<TrafficSnapshot>
	{
	@Override
	public TrafficSnapshot create()
	    {
	    return new TrafficSnapshot();
	    }
	}
    }
