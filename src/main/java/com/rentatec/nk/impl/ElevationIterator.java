/*
 * A proxy type exposing only its class id, the ordinal of IF_ELEVATIONITERATOR, with Factory
 * supplying the blank instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IElevationIterator;

public class ElevationIterator extends ObjectBase implements NK_IElevationIterator
    {
    public static ResultFactory<ElevationIterator> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ELEVATIONITERATOR.ordinal();
	}


    private static class Factory extends ObjectFactory<ElevationIterator>
	{
	@Override
	public ElevationIterator create()
	    {
	    return new ElevationIterator();
	    }
	}
    }
