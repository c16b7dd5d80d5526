/*
 * Acts as the client proxy for the kernel's route guidance. Starting, stopping and recalculating
 * guidance, blocking and releasing sections, advice settings and listeners are all numbered calls
 * on static Method fields, and every one except createRouteSnapshot answers with a boolean.
 * Parameters, where present, are packed into an ArgumentList in declaration order.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IGuidanceListener;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteGuidance;
import com.rentatec.nk.iface.NK_IRouteSnapshot;

public class RouteGuidance extends ObjectBase implements NK_IRouteGuidance
    {
    public static ResultFactory<RouteGuidance> factory = new Factory();

    @Override
    public int getClassId()
	{
	// The ordinal of IF_ROUTEGUIDANCE is returned; reordering InterfaceId changes it.
	return InterfaceId.IF_ROUTEGUIDANCE.ordinal();
	}

    @Override
    public boolean start(NK_IRoute route)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(route);
	// The route to follow is the single argument. The boolean reply is unboxed, so BooleanFactory
	// must not yield null.
	return start.query(this, arguments);
	}

    @Override
    public boolean stop()
	{
	return stop.query(this);
	}

    @Override
    public boolean recalculate()
	{
	return recalculate.query(this);
	}

    @Override
    public boolean blockSection(NK_Distance length)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(length);
	// blockSection is overloaded on NK_Distance and NK_ILocation. Java binds the overload at
	// compile time from the argument's static type, sending call 3 for a distance and call 4 for a
	// location.
	return blockSectionDistance.query(this, arguments);
	}

    @Override
    public boolean blockSection(NK_ILocation location)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(location);
	return blockSectionLocation.query(this, arguments);
	}

    @Override
    public boolean releaseBlocking()
	{
	// Takes no arguments, so query is called without an ArgumentList, as for every parameterless
	// method here.
	return releaseBlocking.query(this);
	}

    @Override
    public boolean blockingExistent()
	{
	return blockingExistent.query(this);
	}

    @Override
    public boolean requestAdvice()
	{
	return requestAdvice.query(this);
	}

    @Override
    public boolean setPedestrianAdvices(boolean enable)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(enable);
	// Set and get for pedestrian advices are separate calls, 8 and 9. The setter's boolean reports
	// the call's result, not the new setting.
	return setPedestrianAdvices.query(this, arguments);
	}

    @Override
    public boolean getPedestrianAdvices()
	{
	return getPedestrianAdvices.query(this);
	}

    @Override
    public boolean setPlayDestinationAdvices(boolean enable)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(enable);
	return setPlayDestinationAdvices.query(this, arguments);
	}

    @Override
    public boolean getPlayDestinationAdvices()
	{
	return getPlayDestinationAdvices.query(this);
	}

    @Override
    public boolean attachListener(NK_IGuidanceListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_IGuidanceListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return detachListener.query(this, arguments);
	}

    @Override
    public NK_IRouteSnapshot createRouteSnapshot()
	{
	return createRouteSnapshot.query(this);
	}

    /**
     * The numbers run 0 to 14 in interface order. The two blockSection fields are suffixed with
     * their parameter type because fields cannot be overloaded.
     */
    private static Method<Boolean> start = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> stop = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> recalculate = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Boolean> blockSectionDistance = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<Boolean> blockSectionLocation = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> releaseBlocking = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> blockingExistent = new Method<Boolean>(6, BooleanFactory.factory);
    private static Method<Boolean> requestAdvice = new Method<Boolean>(7, BooleanFactory.factory);
    private static Method<Boolean> setPedestrianAdvices = new Method<Boolean>(8, BooleanFactory.factory);
    private static Method<Boolean> getPedestrianAdvices = new Method<Boolean>(9, BooleanFactory.factory);
    private static Method<Boolean> setPlayDestinationAdvices = new Method<Boolean>(10, BooleanFactory.factory);
    private static Method<Boolean> getPlayDestinationAdvices = new Method<Boolean>(11, BooleanFactory.factory);
    private static Method<Boolean> attachListener = new Method<Boolean>(12, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(13, BooleanFactory.factory);
    /**
     * The only non-boolean call, answered through RouteSnapshot.factory; the wrapper returns it as
     * NK_IRouteSnapshot.
     */
    private static Method<RouteSnapshot> createRouteSnapshot = new Method<RouteSnapshot>(14, RouteSnapshot.factory);

    private static class Factory extends ObjectFactory<RouteGuidance>
	{
	@Override
	public RouteGuidance create()
	    {
	    // Builds the instance behind RouteGuidance.factory.
	    return new RouteGuidance();
	    }
	}
    }
