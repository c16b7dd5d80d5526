/*
 * Proxy for a road sign. Each accessor queries one static descriptor with no arguments and returns
 * sign text, a road number, an exit number, a road-label image, a display-range flag or one of two
 * integer colours.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ISignpost;

public class Signpost extends ObjectBase implements NK_ISignpost
    {
    public static ResultFactory<Signpost> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SIGNPOST.ordinal();
	}

    @Override
    public String getSigntext()
	{
	return getSigntext.query(this);
	}

    @Override
    public String getRoadNumber()
	{
	return getRoadNumber.query(this);
	}

    @Override
    public Image getRoadLabel()
	{
	return getRoadLabel.query(this);
	}

    @Override
    public String getExitNumber()
	{
	return getExitNumber.query(this);
	}

    @Override
    public boolean isInDisplayRange()
	{
	// The descriptor is named getIsInDisplayRange, while the public method is isInDisplayRange;
	// the Boolean reply is unboxed.
	return getIsInDisplayRange.query(this);
	}

    @Override
    public int getBackgroundColour()
	{
	// The colour comes back as a plain int from IntegerFactory, with no channel layout applied
	// here.
	return getBackgroundColour.query(this);
	}

    @Override
    public int getTextColour()
	{
	return getTextColour.query(this);
	}

    private static class Factory extends ObjectFactory<Signpost>
	{
	@Override
	public Signpost create()
	    {
	    return new Signpost();
	    }
	}

    /**
     * Numbers 0 to 6 follow the order of the accessors above.
     */
    private static Method<String> getSigntext = new Method<String>(0, StringFactory.factory);
    private static Method<String> getRoadNumber = new Method<String>(1, StringFactory.factory);
    private static Method<Image> getRoadLabel = new Method<Image>(2, Image.factory);
    private static Method<String> getExitNumber = new Method<String>(3, StringFactory.factory);
    private static Method<Boolean> getIsInDisplayRange = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Integer> getBackgroundColour = new Method<Integer>(5, IntegerFactory.factory);
    private static Method<Integer> getTextColour = new Method<Integer>(6, IntegerFactory.factory);
    }
