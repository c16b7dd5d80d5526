/*
 * Controls traffic handling: automatic mode, starting with a data sensor and stopping, avoidance
 * preferences overall or per destination number, the tolerable delay, and access to a filter
 * factory and to new snapshots. Every method forwards to one of eleven static Method descriptors,
 * indexed 0 to 10, and packs any parameters into an ArgumentList in parameter order. Boolean
 * results from BooleanFactory are unboxed into the primitive return values.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDataSensor;
import com.rentatec.nk.iface.NK_ITrafficFilterFactory;
import com.rentatec.nk.iface.NK_ITrafficManager;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;
import com.rentatec.nk.iface.NK_Time;
import com.rentatec.nk.iface.NK_TrafficAvoidance;

public class TrafficManager extends ObjectBase implements NK_ITrafficManager
    {
    public static ResultFactory<TrafficManager> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICMANAGER.ordinal();
	}

    @Override
    public boolean getAutoMode()
	{
	return getAutoMode.query(this);
	}

    @Override
    public boolean setAutoMode(boolean autoMode)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(autoMode);
	return setAutoMode.query(this, arguments);
	}

    @Override
    public boolean start(NK_IDataSensor tmrdatasensor)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(tmrdatasensor);
	return start.query(this, arguments);
	}

    @Override
    public boolean stop()
	{
	return stop.query(this);
	}

    @Override
    public boolean setPreference(NK_TrafficAvoidance avoidance, int destination_number)
	{
	// The argument order is avoidance, then destination_number. The one-argument overload below
	// sends only the level and uses index 5 instead of 4.
	ArgumentList arguments = new ArgumentList();
	arguments.add(avoidance);
	arguments.add(destination_number);
	return setPreferenceTrafficAvoidanceInt.query(this, arguments);
	}

    @Override
    public boolean setPreference(NK_TrafficAvoidance newavoidancelevel)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(newavoidancelevel);
	return setPreferenceTrafficAvoidance.query(this, arguments);
	}

    @Override
    public NK_TrafficAvoidance getPreference(int destination_number)
	{
	ArgumentList arguments = new ArgumentList();
	// The destination number is the only argument. The answer is decoded by an EnumFactory over
	// all NK_TrafficAvoidance constants.
	arguments.add(destination_number);
	return getPreference.query(this, arguments);
	}

    @Override
    public boolean setTolerableDelay(NK_Time time)
	{
	ArgumentList arguments = new ArgumentList();
	// The NK_Time is passed as a single argument, and getTolerableDelay decodes its answer with
	// Time.factory, which reads four ints.
	arguments.add(time);
	return setTolerableDelay.query(this, arguments);
	}

    @Override
    public NK_Time getTolerableDelay()
	{
	return getTolerableDelay.query(this);
	}

    @Override
    public NK_ITrafficFilterFactory getTrafficFilterFactory()
	{
	return getTrafficFilterFactory.query(this);
	}

    @Override
    public NK_ITrafficSnapshot createTrafficSnapshot()
	{
	return createTrafficSnapshot.query(this);
	}

    private static Method<Boolean> getAutoMode = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> setAutoMode = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> start = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Boolean> stop = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<Boolean> setPreferenceTrafficAvoidanceInt = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> setPreferenceTrafficAvoidance = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<NK_TrafficAvoidance> getPreference = new Method<NK_TrafficAvoidance>(6, new EnumFactory<NK_TrafficAvoidance>(NK_TrafficAvoidance.values()));
    private static Method<Boolean> setTolerableDelay = new Method<Boolean>(7, BooleanFactory.factory);
    /**
     * Time.factory is the same decoder that TrafficMessage.getDelay uses.
     */
    private static Method<NK_Time> getTolerableDelay = new Method<NK_Time>(8, Time.factory);
    /**
     * These two are typed with wrapper classes, whose objects are returned through the NK
     * interfaces those classes implement.
     */
    private static Method<TrafficFilterFactory> getTrafficFilterFactory = new Method<TrafficFilterFactory>(9, TrafficFilterFactory.factory);
    private static Method<TrafficSnapshot> createTrafficSnapshot = new Method<TrafficSnapshot>(10, TrafficSnapshot.factory);

    private static class Factory extends ObjectFactory<TrafficManager>
	{
	@Override
	public TrafficManager create()
	    {
	    return new TrafficManager();
	    }
	}
    }
