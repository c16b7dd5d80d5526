/*
 * Client proxy for a block of PCM audio held by the kernel. Four integer getters, calls 0, 2, 3
 * and 4, describe the samples, and getData, call 1, returns the sample bytes decoded by
 * BufferFactory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IPcmData;

public class PcmData extends ObjectBase implements NK_IPcmData
    {
    public static ResultFactory<PcmData> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_PCMDATA.ordinal();
	}

    @Override
    public int getBitsPerSample()
	{
	// Integer replies are unboxed; per Method, a failed call yields 0 rather than null.
	return getBitsPerSample.query(this);
	}

    @Override
    public byte[] getData()
	{
	// Every call goes to the kernel again, so callers that read the bytes repeatedly should keep
	// the returned array.
	return getData.query(this);
	}

    @Override
    public int getIdentifier()
	{
	return getIdentifier.query(this);
	}

    @Override
    public int getSampleCount()
	{
	return getSampleCount.query(this);
	}

    @Override
    public int getSampleRate()
	{
	return getSampleRate.query(this);
	}

    private static Method<Integer> getBitsPerSample = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<byte[]> getData = new Method<byte[]>(1, BufferFactory.factory);
    private static Method<Integer> getIdentifier = new Method<Integer>(2, IntegerFactory.factory);
    private static Method<Integer> getSampleCount = new Method<Integer>(3, IntegerFactory.factory);
    private static Method<Integer> getSampleRate = new Method<Integer>(4, IntegerFactory.factory);

    private static class Factory extends ObjectFactory<PcmData>
	{
	@Override
	public PcmData create()
	    {
	    return new PcmData();
	    }
	}
    }
