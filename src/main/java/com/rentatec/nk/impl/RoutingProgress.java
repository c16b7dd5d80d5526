/*
 * Acts as the client proxy for routing progress, giving the target index and the progress value as
 * two integer calls.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IRoutingProgress;

public class RoutingProgress extends ObjectBase implements NK_IRoutingProgress
    {
    public static ResultFactory<RoutingProgress> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ROUTINGPROGRESS.ordinal();
	}

    @Override
    public int getTargetIndex()
	{
	// The Integer reply is unboxed, so IntegerFactory must not return null.
	return getTargetIndex.query(this);
	}

    @Override
    public int getProgress()
	{
	return getProgress.query(this);
	}

    private static Method<Integer> getTargetIndex = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<Integer> getProgress = new Method<Integer>(1, IntegerFactory.factory);

    private static class Factory extends ObjectFactory<RoutingProgress>
	{
	@Override
	public RoutingProgress create()
	    {
	    return new RoutingProgress();
	    }
	}
    }
