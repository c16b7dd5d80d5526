/*
 * Forwards one write of a byte array through a static Method numbered 0, whose Boolean result
 * BooleanFactory builds.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDataBuffer;

public class DataBuffer extends ObjectBase implements NK_IDataBuffer
    {
    public static ResultFactory<DataBuffer> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DATABUFFER.ordinal();
	}

    @Override
    public boolean writeData(byte[] data)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(data);
	// The Boolean from query is unboxed here, so a null result would throw NullPointerException.
	return writeData.query(this, arguments);
	}

    private static Method<Boolean> writeData = new Method<Boolean>(0, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<DataBuffer>
	{
	@Override
	public DataBuffer create()
	    {
	    return new DataBuffer();
	    }
	}
    }
