/*
 * Wraps a country-info object whose only query, the speed limit for a category, goes through a
 * static Method numbered 0 whose result Speed.factory builds. Factory supplies the blank instances
 * held by the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ICountryInfo;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedCategory;

public class CountryInfo extends ObjectBase implements NK_ICountryInfo
    {
    public static ResultFactory<CountryInfo> factory = new Factory();

    @Override
    public int getClassId()
	{
	// The id is the ordinal of the InterfaceId constant, so reordering that enum changes this
	// value.
	return InterfaceId.IF_COUNTRYINFO.ordinal();
	}

    @Override
    public NK_Speed getSpeedLimit(NK_SpeedCategory category)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(category);
	return getSpeedLimit.query(this, arguments);
	}

    private static Method<NK_Speed> getSpeedLimit = new Method<NK_Speed>(0, Speed.factory);

    private static class Factory extends ObjectFactory<CountryInfo>
	{
	@Override
	public CountryInfo create()
	    {
	    return new CountryInfo();
	    }
	}
    }
