/*
 * A proxy type exposing only its class id, the ordinal of IF_EXTDATAMANAGER, with Factory
 * supplying the blank instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IExtDataManager;

public class ExtDataManager extends ObjectBase implements NK_IExtDataManager
    {
    public static ResultFactory<ExtDataManager> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_EXTDATAMANAGER.ordinal();
	}


    private static class Factory extends ObjectFactory<ExtDataManager>
	{
	@Override
	public ExtDataManager create()
	    {
	    return new ExtDataManager();
	    }
	}
    }
