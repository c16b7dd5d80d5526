/*
 * Proxy for a lane that exposes its class id and one boolean query, the route flag, forwarded
 * through a static Method numbered 0.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ILane;

public class Lane extends ObjectBase implements NK_ILane
    {
    public static ResultFactory<Lane> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_LANE.ordinal();
	}

    @Override
    public boolean getRouteFlag()
	{
	// The Boolean is unboxed on return, so the query must not yield null.
	return getRouteFlag.query(this);
	}

    private static Method<Boolean> getRouteFlag = new Method<Boolean>(0, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<Lane>
	{
	@Override
	public Lane create()
	    {
	    return new Lane();
	    }
	}
    }
