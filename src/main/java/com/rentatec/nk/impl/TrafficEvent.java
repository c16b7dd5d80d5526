/*
 * Wraps a traffic event whose description is fetched as a String through Method index 0. One
 * factory builds single events and another builds ObjectArrays of them.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ITrafficEvent;

public class TrafficEvent extends ObjectBase implements NK_ITrafficEvent
    {
    public static ResultFactory<TrafficEvent> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_ITrafficEvent>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICEVENT.ordinal();
	}

    @Override
    public String getDescription()
	{
	return getDescription.query(this);
	}

    private static Method<String> getDescription = new Method<String>(0, StringFactory.factory);

    private static class Factory extends ObjectFactory<TrafficEvent>
	{
	@Override
	public TrafficEvent create()
	    {
	    return new TrafficEvent();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_ITrafficEvent>>
	{
	@Override
	public ObjectArray<NK_ITrafficEvent> create()
	    {
	    // Reads the outer static factory when create runs, after class initialisation has set it,
	    // and gives it to the new array.
	    return new ObjectArray<NK_ITrafficEvent>(factory);
	    }
	}
    }
