/*
 * Client proxy for a kernel map unit. Each getter forwards to one static Method whose number, 0 to
 * 10, selects the call within this class, and the Method's factory decodes the reply. Strings come
 * back through StringFactory, and the icon and bounding box come back through their own classes'
 * factories. arrayFactory lets other proxies return arrays of map units whose elements decode with
 * this class's factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_IMapUnit;

public class MapUnit extends ObjectBase implements NK_IMapUnit
    {
    public static ResultFactory<MapUnit> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_IMapUnit>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_MAPUNIT.ordinal();
	}

    @Override
    public boolean opened()
	{
	// The Boolean reply is unboxed here; Method documents false, not null, when the kernel cannot
	// answer.
	return opened.query(this);
	}

    @Override
    public NK_IImage getIcon()
	{
	return getIcon.query(this);
	}

    @Override
    public NK_IBoundingBox createBoundingBox()
	{
	return createBoundingBox.query(this);
	}

    @Override
    public String getRegionAbbreviation()
	{
	return getRegionAbbreviation.query(this);
	}

    @Override
    public String getMapRelease()
	{
	return getMapRelease.query(this);
	}

    @Override
    public String getRentatecMapRelease()
	{
	return getRentatecMapRelease.query(this);
	}

    @Override
    public String getProductionDate()
	{
	return getProductionDate.query(this);
	}

    @Override
    public String getCountryCode()
	{
	return getCountryCode.query(this);
	}

    @Override
    public String getAlpha2CountryCode()
	{
	return getAlpha2CountryCode.query(this);
	}

    @Override
    public String getFilename()
	{
	return getFilename.query(this);
	}

    @Override
    public String getLocalizedName()
	{
	return getLocalizedName.query(this);
	}

    /**
     * These numbers are what control.call sends to pick the kernel call. Renumbering or swapping
     * two entries would send a getter to another call.
     */
    private static Method<Boolean> opened = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Image> getIcon = new Method<Image>(1, Image.factory);
    private static Method<BoundingBox> createBoundingBox = new Method<BoundingBox>(2, BoundingBox.factory);
    private static Method<String> getRegionAbbreviation = new Method<String>(3, StringFactory.factory);
    private static Method<String> getMapRelease = new Method<String>(4, StringFactory.factory);
    private static Method<String> getRentatecMapRelease = new Method<String>(5, StringFactory.factory);
    private static Method<String> getProductionDate = new Method<String>(6, StringFactory.factory);
    private static Method<String> getCountryCode = new Method<String>(7, StringFactory.factory);
    private static Method<String> getAlpha2CountryCode = new Method<String>(8, StringFactory.factory);
    private static Method<String> getFilename = new Method<String>(9, StringFactory.factory);
    private static Method<String> getLocalizedName = new Method<String>(10, StringFactory.factory);

    private static class Factory extends ObjectFactory<MapUnit>
	{
	@Override
	public MapUnit create()
	    {
	    return new MapUnit();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IMapUnit>>
	{
	@Override
	public ObjectArray<NK_IMapUnit> create()
	    {
	    // Elements later fetched from the array decode with this class's factory, so each one is a
	    // MapUnit proxy.
	    return new ObjectArray<NK_IMapUnit>(factory);
	    }
	}
    }
