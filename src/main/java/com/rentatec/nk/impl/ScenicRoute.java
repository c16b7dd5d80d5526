/*
 * Acts as the client proxy for a scenic route. It gives a target count and indexed targets, a
 * name, and two content descriptions, each through a numbered call. arrayFactory builds arrays of
 * these routes.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IScenicRoute;
import com.rentatec.nk.iface.NK_ITarget;

public class ScenicRoute extends ObjectBase implements NK_IScenicRoute
    {
    public static ResultFactory<ScenicRoute> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_IScenicRoute>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SCENICROUTE.ordinal();
	}

    @Override
    public int getTargetCount()
	{
	return getTargetCount.query(this);
	}

    @Override
    public NK_ITarget getTarget(int index)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	// The index is passed to the kernel as is; no range check against getTargetCount is made here.
	return getTarget.query(this, arguments);
	}

    @Override
    public String getName()
	{
	return getName.query(this);
	}

    @Override
    public NK_IContentElement getDescription()
	{
	return getDescription.query(this);
	}

    @Override
    public NK_IContentElement getDetailedDescription()
	{
	return getDetailedDescription.query(this);
	}

    private static Method<Integer> getTargetCount = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<Target> getTarget = new Method<Target>(1, Target.factory);
    private static Method<String> getName = new Method<String>(2, StringFactory.factory);
    /**
     * Both descriptions decode through ContentFactory as ContentElement and differ only in call
     * number, 3 and 4.
     */
    private static Method<ContentElement> getDescription = new Method<ContentElement>(3, ContentFactory.factory);
    private static Method<ContentElement> getDetailedDescription = new Method<ContentElement>(4, ContentFactory.factory);

    private static class Factory extends ObjectFactory<ScenicRoute>
	{
	@Override
	public ScenicRoute create()
	    {
	    return new ScenicRoute();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IScenicRoute>>
	{
	@Override
	public ObjectArray<NK_IScenicRoute> create()
	    {
	    // The arrays are filled with elements decoded by ScenicRoute.factory.
	    return new ObjectArray<NK_IScenicRoute>(factory);
	    }
	}
    }
