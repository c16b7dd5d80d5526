/*
 * A proxy type with no calls beyond its class id, the ordinal of IF_CURVEINFO; Factory makes the
 * blank instances its public factory field produces.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ICurveInfo;

public class CurveInfo extends ObjectBase implements NK_ICurveInfo
    {
    public static ResultFactory<CurveInfo> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_CURVEINFO.ordinal();
	}


    private static class Factory extends ObjectFactory<CurveInfo>
	{
	@Override
	public CurveInfo create()
	    {
	    return new CurveInfo();
	    }
	}
    }
