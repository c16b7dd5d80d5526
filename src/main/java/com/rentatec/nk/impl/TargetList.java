/*
 * Acts as the client proxy for a list of route targets. It reads and replaces the origin, counts
 * and fetches targets by index, and inserts, removes or shifts them, all as numbered calls. Index
 * arguments are forwarded without local checks.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;

public class TargetList extends ObjectBase implements NK_ITargetList
    {
    public static ResultFactory<TargetList> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TARGETLIST.ordinal();
	}

    @Override
    public NK_ITarget getOrigin()
	{
	// The origin decodes through Target.factory, like getTarget.
	return getOrigin.query(this);
	}

    @Override
    public boolean setOrigin(NK_ITarget target)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(target);
	return setOrigin.query(this, arguments);
	}

    @Override
    public boolean resetOrigin()
	{
	return resetOrigin.query(this);
	}

    @Override
    public int getCount()
	{
	return getCount.query(this);
	}

    @Override
    public NK_ITarget getTarget(int index)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	return getTarget.query(this, arguments);
	}

    @Override
    public boolean insertTarget(int index, NK_ITarget target)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	arguments.add(target);
	// The two insertTarget overloads are calls 5 and 6. Java chooses between them at compile time
	// by argument count, and the three-argument form adds countryCode last.
	return insertTargetIntTarget.query(this, arguments);
	}

    @Override
    public boolean insertTarget(int index, NK_ITarget target, int countryCode)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	arguments.add(target);
	arguments.add(countryCode);
	return insertTargetIntTargetInt.query(this, arguments);
	}

    @Override
    public boolean removeTarget(int index)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	return removeTarget.query(this, arguments);
	}

    @Override
    public boolean shiftTarget(int index, boolean offset)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	arguments.add(offset);
	// The flag passed as offset is a boolean, sent after the index.
	return shiftTarget.query(this, arguments);
	}

    /**
     * The numbers run 0 to 8; the overload fields carry their parameter types in their names.
     */
    private static Method<Target> getOrigin = new Method<Target>(0, Target.factory);
    private static Method<Boolean> setOrigin = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> resetOrigin = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Integer> getCount = new Method<Integer>(3, IntegerFactory.factory);
    private static Method<Target> getTarget = new Method<Target>(4, Target.factory);
    private static Method<Boolean> insertTargetIntTarget = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> insertTargetIntTargetInt = new Method<Boolean>(6, BooleanFactory.factory);
    private static Method<Boolean> removeTarget = new Method<Boolean>(7, BooleanFactory.factory);
    private static Method<Boolean> shiftTarget = new Method<Boolean>(8, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<TargetList>
	{
	@Override
	public TargetList create()
	    {
	    return new TargetList();
	    }
	}
    }
