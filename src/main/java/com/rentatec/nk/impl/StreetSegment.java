/*
 * Proxy for one street segment. The country code, region abbreviation, street name, road number
 * and city name come back as strings, along with an urban flag, an integer road class and a speed
 * limit. Only getSpeedLimit takes an argument, a boolean passed through unchanged. The other
 * methods are no-argument queries on their static descriptors.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_IStreetSegment;

public class StreetSegment extends ObjectBase implements NK_IStreetSegment
    {
    public static ResultFactory<StreetSegment> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_STREETSEGMENT.ordinal();
	}
    
    @Override
    public String getCountryCode()
	{
	return getCountryCode.query(this);
	}

    @Override
    public String getRegionAbbreviation()
	{
	return getRegionAbbreviation.query(this);
	}

    @Override
    public String getStreetName()
	{
	return getStreetName.query(this);
	}

    @Override
    public String getRoadNumber()
	{
	return getRoadNumber.query(this);
	}

    @Override
    public String getCityName()
	{
	return getCityName.query(this);
	}

    @Override
    public boolean isUrban()
	{
	return isUrban.query(this);
	}

    @Override
    public NK_ISpeedLimit getSpeedLimit(boolean system)
	{
	ArgumentList arguments = new ArgumentList();
	// system is the sole argument; the reply is decoded by SpeedLimit.factory, which creates a
	// fresh SpeedLimit proxy.
	arguments.add(system);
	return getSpeedLimit.query(this, arguments);
	}

    @Override
    public int getRoadClass()
	{
	return getRoadClass.query(this);
	}

    private static class Factory extends ObjectFactory<StreetSegment>
	{
	@Override
	public StreetSegment create()
	    {
	    return new StreetSegment();
	    }
	}
    
    private static Method<String> getCountryCode = new Method<String>(0, StringFactory.factory);
    private static Method<String> getRegionAbbreviation = new Method<String>(1, StringFactory.factory);
    private static Method<String> getStreetName = new Method<String>(2, StringFactory.factory);
    private static Method<String> getRoadNumber = new Method<String>(3, StringFactory.factory);
    private static Method<String> getCityName = new Method<String>(4, StringFactory.factory);
    private static Method<Boolean> isUrban = new Method<Boolean>(5, BooleanFactory.factory);
    /**
     * Declared with SpeedLimit so the reply decodes into the proxy class, which the public method
     * returns as NK_ISpeedLimit.
     */
    private static Method<SpeedLimit> getSpeedLimit = new Method<SpeedLimit>(6, SpeedLimit.factory);
    private static Method<Integer> getRoadClass= new Method<Integer>(7, IntegerFactory.factory);
    }
