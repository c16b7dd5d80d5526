/*
 * A proxy type exposing only its class id, the ordinal of IF_GUIDANCERESULT, with Factory
 * supplying the blank instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IGuidanceResult;

public class GuidanceResult extends ObjectBase implements NK_IGuidanceResult
    {
    public static ResultFactory<GuidanceResult> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_GUIDANCERESULT.ordinal();
	}


    private static class Factory extends ObjectFactory<GuidanceResult>
	{
	@Override
	public GuidanceResult create()
	    {
	    return new GuidanceResult();
	    }
	}
    }
