/*
 * Proxy for the advice context that guidance passes with adviceUpdated. Each getter uses its own
 * method number, from 0 to 6. Where a target index is needed, it goes out as one big-endian int.
 * The reply is then decoded by the factory paired with that number: an Advice proxy, a distance,
 * lane info, a time, or a boolean.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IAdvice;
import com.rentatec.nk.iface.NK_IAdviceContext;
import com.rentatec.nk.iface.NK_ILaneInfo;
import com.rentatec.nk.iface.NK_Time;

public class AdviceContext extends ObjectBase implements NK_IAdviceContext
    {
    public static ResultFactory<AdviceContext> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ADVICECONTEXT.ordinal();
	}

    @Override
    public NK_IAdvice getAdvice()
	{
	return getAdvice.query(this);
	}

    @Override
    public NK_Distance getDistanceToAdvice()
	{
	return getDistanceToAdvice.query(this);
	}

    @Override
    public NK_Distance getDistanceToTarget(int target)
	{
	// A fresh ArgumentList is built for every call because the list only accumulates bytes and has
	// no reset; the target index becomes exactly four bytes, so index 2 is sent as 00 00 00 02.
	ArgumentList arguments = new ArgumentList();
	arguments.add(target);
	return getDistanceToTarget.query(this, arguments);
	}

    @Override
    public NK_ILaneInfo getLaneInfo()
	{
	return getLaneInfo.query(this);
	}

    @Override
    public NK_Time getTimeOfArrival(int target)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(target);
	return getTimeOfArrival.query(this, arguments);
	}

    @Override
    public NK_Time getTimeToTarget(int target)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(target);
	return getTimeToTarget.query(this, arguments);
	}

    @Override
    public boolean targetReached()
	{
	return targetReached.query(this);
	}

    /**
     * Each Method pairs the method number sent in the request with the factory that decodes the
     * reply, so these numbers are part of the wire protocol and must not be renumbered.
     */
    private static Method<Advice> getAdvice = new Method<Advice>(0, Advice.factory);
    private static Method<NK_Distance> getDistanceToAdvice = new Method<NK_Distance>(1, Distance.factory);
    private static Method<NK_Distance> getDistanceToTarget = new Method<NK_Distance>(2, Distance.factory);
    private static Method<LaneInfo> getLaneInfo = new Method<LaneInfo>(3, LaneInfo.factory);
    private static Method<NK_Time> getTimeOfArrival = new Method<NK_Time>(4, Time.factory);
    private static Method<NK_Time> getTimeToTarget = new Method<NK_Time>(5, Time.factory);
    /**
     * The reply is one byte, and any nonzero value means the target was reached.
     */
    private static Method<Boolean> targetReached = new Method<Boolean>(6, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<AdviceContext>
	{
	@Override
	public AdviceContext create()
	    {
	    return new AdviceContext();
	    }
	}
    }
