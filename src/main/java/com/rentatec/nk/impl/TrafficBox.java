/*
 * Wraps a traffic box whose type, distance and traffic message are each fetched through a static
 * Method descriptor. Each descriptor has index 0, 1 or 2 and a factory for its result type. The
 * nested Factory supplies the blank instances that the shared factory field hands out.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_ITrafficBox;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_TrafficBoxType;

public class TrafficBox extends ObjectBase implements NK_ITrafficBox
    {
    public static ResultFactory<TrafficBox> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICBOX.ordinal();
	}

    @Override
    public NK_TrafficBoxType getType()
	{
	return getType.query(this);
	}

    @Override
    public NK_Distance getDistance()
	{
	return getDistance.query(this);
	}

    @Override
    public NK_ITrafficMessage getTrafficMessage()
	{
	return getTrafficMessage.query(this);
	}

    private static Method<NK_TrafficBoxType> getType = new Method<NK_TrafficBoxType>(0, new EnumFactory<NK_TrafficBoxType>(NK_TrafficBoxType.values()));
    private static Method<NK_Distance> getDistance = new Method<NK_Distance>(1, Distance.factory);
    /**
     * Declared with TrafficMessage, whose result is returned through the NK_ITrafficMessage
     * interface that class implements.
     */
    private static Method<TrafficMessage> getTrafficMessage = new Method<TrafficMessage>(2, TrafficMessage.factory);

    private static class Factory extends ObjectFactory<TrafficBox>
	{
	@Override
	public TrafficBox create()
	    {
	    return new TrafficBox();
	    }
	}
    }
