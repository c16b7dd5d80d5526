/*
 * Proxy for a kernel bounding box. getCenter, method 0, reads coordinates through
 * Coordinates.factory. merge sends the other box's object id, or 0 for null. scale sends the
 * factor as float bits.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;

public class BoundingBox extends ObjectBase implements NK_IBoundingBox
    {
    public static ResultFactory<BoundingBox> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_BOUNDINGBOX.ordinal();
	}

    @Override
    public NK_Coordinates getCenter()
	{
	return getCenter.query(this);
	}

    @Override
    public boolean merge(NK_IBoundingBox box)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(box);
	return merge.query(this, arguments);
	}

    @Override
    public boolean scale(float factor)
	{
	ArgumentList arguments = new ArgumentList();
	// For example, a factor of 2.0f is sent as the int bits 0x40000000.
	arguments.add(factor);
	return scale.query(this, arguments);
	}

    private static Method<NK_Coordinates> getCenter = new Method<NK_Coordinates>(0, Coordinates.factory);
    private static Method<Boolean> merge = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> scale = new Method<Boolean>(2, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<BoundingBox>
	{
	@Override
	public BoundingBox create()
	    {
	    return new BoundingBox();
	    }
	}
    }
