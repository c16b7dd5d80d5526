/*
 * A proxy type exposing only its class id, the ordinal of IF_DYNAMICDATAMANAGER, with Factory
 * supplying the blank instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDynamicDataManager;

public class DynamicDataManager extends ObjectBase implements NK_IDynamicDataManager
    {
    public static ResultFactory<DynamicDataManager> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DYNAMICDATAMANAGER.ordinal();
	}


    private static class Factory extends ObjectFactory<DynamicDataManager>
	{
	@Override
	public DynamicDataManager create()
	    {
	    return new DynamicDataManager();
	    }
	}
    }
