/*
 * A proxy type exposing only its class id, the ordinal of IF_ERROR. Inside this package the simple
 * name Error refers to this class, not java.lang.Error.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IError;

public class Error extends ObjectBase implements NK_IError
    {
    public static ResultFactory<Error> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ERROR.ordinal();
	}


    private static class Factory extends ObjectFactory<Error>
	{
	@Override
	public Error create()
	    {
	    return new Error();
	    }
	}
    }
