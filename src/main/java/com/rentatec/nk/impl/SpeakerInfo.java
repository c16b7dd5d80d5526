/*
 * Proxy for one voice speaker, exposing its name and whether it is synthesized through two
 * no-argument queries. A single-item factory and an array factory let other proxies decode lists
 * of speakers. Each array builds its entries through the single-item factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ISpeakerInfo;

public class SpeakerInfo extends ObjectBase implements NK_ISpeakerInfo
    {
    public static ResultFactory<SpeakerInfo> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_ISpeakerInfo>> arrayFactory = new ArrayFactory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SPEAKERINFO.ordinal();
	}
    
    @Override
    public String getName()
	{
	return getName.query(this);
	}

    @Override
    public boolean synthesized()
	{
	return synthesized.query(this);
	}
    
    private static Method<String> getName = new Method<String>(0, StringFactory.factory);
    private static Method<Boolean> synthesized = new Method<Boolean>(1, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<SpeakerInfo>
	{
	@Override
	public SpeakerInfo create()
	    {
	    return new SpeakerInfo();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_ISpeakerInfo>>
	{
	@Override
	public ObjectArray<NK_ISpeakerInfo> create()
	    {
	    // Passing factory is what makes every array entry a SpeakerInfo.
	    return new ObjectArray<NK_ISpeakerInfo>(factory);
	    }
	}
    }
