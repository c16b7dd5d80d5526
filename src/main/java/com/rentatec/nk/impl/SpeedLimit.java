/*
 * Proxy for a speed limit, returning its value, its type and the dependency it carries. The value
 * is decoded by Speed.factory as a number plus a unit, while the type and dependency are enum
 * replies. Every accessor is a no-argument query on one static descriptor.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_SpeedLimitType;

public class SpeedLimit extends ObjectBase implements NK_ISpeedLimit
    {
    public static ResultFactory<SpeedLimit> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SPEEDLIMIT.ordinal();
	}
    
    @Override
    public NK_Speed getValue()
	{
	return getValue.query(this);
	}

    @Override
    public NK_SpeedLimitType getType()
	{
	return getType.query(this);
	}

    @Override
    public NK_SpeedLimitDependency getDependency()
	{
	return getDependency.query(this);
	}

    private static class Factory extends ObjectFactory<SpeedLimit>
	{
	@Override
	public SpeedLimit create()
	    {
	    return new SpeedLimit();
	    }
	}

    /**
     * This is the same Speed decoder that SpeedCamera uses for its limit, so both read the same
     * two-int layout.
     */
    private static Method<NK_Speed> getValue = new Method<NK_Speed>(0, Speed.factory);
    private static Method<NK_SpeedLimitType> getType = new Method<NK_SpeedLimitType>(1, new EnumFactory<NK_SpeedLimitType>(NK_SpeedLimitType.values()));
    private static Method<NK_SpeedLimitDependency> getDependency = new Method<NK_SpeedLimitDependency>(2, new EnumFactory<NK_SpeedLimitDependency>(NK_SpeedLimitDependency.values()));
    }
