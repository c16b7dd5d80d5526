/*
 * Wraps a traffic filter whose sort rule can be read and set, and which can pick traffic messages
 * from a snapshot. Each call goes through a static Method descriptor, and calls with parameters
 * first pack them into a fresh ArgumentList.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficFilter;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;
import com.rentatec.nk.iface.NK_SortRule;

public class TrafficFilter extends ObjectBase implements NK_ITrafficFilter
    {
    public static ResultFactory<TrafficFilter> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICFILTER.ordinal();
	}

    @Override
    public NK_SortRule getSortRule()
	{
	return getSortRule.query(this);
	}

    @Override
    public boolean setSortRule(NK_SortRule sortrule)
	{
	// Each call builds its own list, so two calls never share argument state.
	ArgumentList arguments = new ArgumentList();
	arguments.add(sortrule);
	return setSortRule.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_ITrafficMessage> getTrafficMessages(NK_ITrafficSnapshot snapshot)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(snapshot);
	return getTrafficMessages.query(this, arguments);
	}

    private static Method<NK_SortRule> getSortRule = new Method<NK_SortRule>(0, new EnumFactory<NK_SortRule>(NK_SortRule.values()));
    private static Method<Boolean> setSortRule = new Method<Boolean>(1, BooleanFactory.factory);
    /**
     * Uses TrafficMessage's array factory, so the result has the same ObjectArray type that
     * TrafficSnapshot.getTrafficMessages returns.
     */
    private static Method<ObjectArray<NK_ITrafficMessage>> getTrafficMessages = new Method<ObjectArray<NK_ITrafficMessage>>(2, TrafficMessage.arrayFactory);

    private static class Factory extends ObjectFactory<TrafficFilter>
	{
	@Override
	public TrafficFilter create()
	    {
	    return new TrafficFilter();
	    }
	}
    }
