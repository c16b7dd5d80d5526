/*
 * Creates traffic filters from a filter type or a radius, and combines or concatenates two
 * existing filters into a new one. Each method packs its parameters into an ArgumentList and
 * queries a static Method descriptor. Every descriptor's factory is TrafficFilter.factory, so all
 * four methods return a TrafficFilter.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ITrafficFilter;
import com.rentatec.nk.iface.NK_ITrafficFilterFactory;
import com.rentatec.nk.iface.NK_Radius;
import com.rentatec.nk.iface.NK_TrafficFilterType;

public class TrafficFilterFactory extends ObjectBase implements NK_ITrafficFilterFactory
    {
    public static ResultFactory<TrafficFilterFactory> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICFILTERFACTORY.ordinal();
	}

    @Override
    public NK_ITrafficFilter createFilter(NK_TrafficFilterType type)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(type);
	return createFilterTrafficFilterType.query(this, arguments);
	}

    /**
     * Overloads cannot share one descriptor name, so this one uses index 1 while the type-based
     * overload uses index 0.
     */
    @Override
    public NK_ITrafficFilter createFilter(NK_Radius radius)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(radius);
	return createFilterRadius.query(this, arguments);
	}

    @Override
    public NK_ITrafficFilter createCombination(NK_ITrafficFilter filter1, NK_ITrafficFilter filter2)
	{
	ArgumentList arguments = new ArgumentList();
	// filter1 is added before filter2, and that is the argument order the query receives; swapping
	// the adds swaps the operands.
	arguments.add(filter1);
	arguments.add(filter2);
	return createCombination.query(this, arguments);
	}

    @Override
    public NK_ITrafficFilter createConcatenation(NK_ITrafficFilter filter1, NK_ITrafficFilter filter2)
	{
	ArgumentList arguments = new ArgumentList();
	// Same argument layout as createCombination; only the method index, 3 instead of 2, tells the
	// two apart.
	arguments.add(filter1);
	arguments.add(filter2);
	return createConcatenation.query(this, arguments);
	}

    private static Method<TrafficFilter> createFilterTrafficFilterType = new Method<TrafficFilter>(0, TrafficFilter.factory);
    private static Method<TrafficFilter> createFilterRadius = new Method<TrafficFilter>(1, TrafficFilter.factory);
    private static Method<TrafficFilter> createCombination = new Method<TrafficFilter>(2, TrafficFilter.factory);
    private static Method<TrafficFilter> createConcatenation = new Method<TrafficFilter>(3, TrafficFilter.factory);

    private static class Factory extends ObjectFactory<TrafficFilterFactory>
	{
	@Override
	public TrafficFilterFactory create()
	    {
	    return new TrafficFilterFactory();
	    }
	}
    }
