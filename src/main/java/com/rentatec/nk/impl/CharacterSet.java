/*
 * Proxy for a kernel character set; it has no calls, only its class id and the factory that
 * creates instances.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ICharacterSet;

public class CharacterSet extends ObjectBase implements NK_ICharacterSet
    {
    public static ResultFactory<CharacterSet> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_CHARACTERSET.ordinal();
	}


    private static class Factory extends ObjectFactory<CharacterSet>
	{
	@Override
	public CharacterSet create()
	    {
	    return new CharacterSet();
	    }
	}
    }
