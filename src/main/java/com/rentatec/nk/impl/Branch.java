/*
 * Proxy for a kernel branch with two getters: the angle as a float, and the type as an enum built
 * from NK_BranchType.values(). Besides the single-object factory, the class offers arrayFactory,
 * which creates ObjectArray instances that use that factory for their elements.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_BranchType;
import com.rentatec.nk.iface.NK_IBranch;

public class Branch extends ObjectBase implements NK_IBranch
    {
    public static ResultFactory<Branch> factory = new Factory();
    /**
     * Used where a reply holds a list of branches rather than a single one.
     */
    public static ResultFactory<ObjectArray<NK_IBranch>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_BRANCH.ordinal();
	}

    @Override
    public float getAngle()
	{
	return getAngle.query(this);
	}

    @Override
    public NK_BranchType getType()
	{
	return getType.query(this);
	}

    private static Method<Float> getAngle = new Method<Float>(0, FloatFactory.factory);
    private static Method<NK_BranchType> getType = new Method<NK_BranchType>(1, new EnumFactory<NK_BranchType>(NK_BranchType.values()));

    private static class Factory extends ObjectFactory<Branch>
	{
	@Override
	public Branch create()
	    {
	    return new Branch();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IBranch>>
	{
	@Override
	public ObjectArray<NK_IBranch> create()
	    {
	    // Each array receives the shared Branch factory, so its elements become Branch proxies.
	    return new ObjectArray<NK_IBranch>(factory);
	    }
	}
    }
