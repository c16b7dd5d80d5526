/*
 * Proxy for a navigation target: its location plus a name, a target type and a "new" flag, each of
 * which has a setter and a getter. Setters send the value as the sole argument and return the
 * Boolean reply, while getters are no-argument queries. Target.factory is also what
 * Serializer.restoreTarget uses to decode the targets it restores.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_TargetType;

public class Target extends ObjectBase implements NK_ITarget
    {
    public static ResultFactory<Target> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TARGET.ordinal();
	}

    @Override
    public NK_ILocation getLocation()
	{
	return getLocation.query(this);
	}

    @Override
    public boolean setName(String name)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(name);
	return setName.query(this, arguments);
	}

    @Override
    public String getName()
	{
	return getName.query(this);
	}

    @Override
    public boolean setTargetType(NK_TargetType type)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(type);
	return setTargetType.query(this, arguments);
	}

    @Override
    public NK_TargetType getTargetType()
	{
	return getTargetType.query(this);
	}

    @Override
    public boolean setNew(boolean targetNew)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(targetNew);
	return setNew.query(this, arguments);
	}

    @Override
    public boolean isNew()
	{
	return isNew.query(this);
	}
    
    /**
     * Each property's setter and getter use separate descriptors; for example, setName is number 1
     * and getName is number 2.
     */
    private static Method<Location> getLocation = new Method<Location>(0, Location.factory);
    private static Method<Boolean> setName = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<String> getName = new Method<String>(2, StringFactory.factory);
    private static Method<Boolean> setTargetType = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<NK_TargetType> getTargetType = new Method<NK_TargetType>(4, new EnumFactory<NK_TargetType>(NK_TargetType.values()));
    private static Method<Boolean> setNew = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> isNew = new Method<Boolean>(6, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<Target>
	{
	@Override
	public Target create()
	    {
	    return new Target();
	    }
	}
    }
