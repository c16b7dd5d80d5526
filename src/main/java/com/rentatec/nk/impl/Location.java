/*
 * Proxy for a location. It returns the location's coordinates, creates a bounding box, and returns
 * a set of address fields as strings: city, city district, district, street, house number, post
 * code, POI name, country code and region abbreviation. Each getter has no parameters and calls
 * its own static Method, numbered 0 to 10 in declaration order. An array factory creates
 * ObjectArrays that are given Location.factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_ILocation;

public class Location extends ObjectBase implements NK_ILocation
    {
    public static ResultFactory<Location> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_ILocation>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_LOCATION.ordinal();
	}

    @Override
    public NK_Coordinates getCoordinates()
	{
	// The coordinates are decoded by Coordinates.factory as two floats, not through an object
	// proxy.
	return getCoordinates.query(this);
	}

    @Override
    public NK_IBoundingBox createBoundingBox()
	{
	// Unlike the getters, this asks for a new BoundingBox object, which BoundingBox.factory
	// builds.
	return createBoundingBox.query(this);
	}

    @Override
    public String getCityName()
	{
	// Each of the string getters has the same form and differs from the others only in its call
	// number; StringFactory builds the result.
	return getCityName.query(this);
	}

    @Override
    public String getCityDistrictName()
	{
	return getCityDistrictName.query(this);
	}

    @Override
    public String getDistrictName()
	{
	return getDistrictName.query(this);
	}

    @Override
    public String getStreetName()
	{
	return getStreetName.query(this);
	}

    @Override
    public String getHouseNumber()
	{
	return getHouseNumber.query(this);
	}

    @Override
    public String getPostCode()
	{
	return getPostCode.query(this);
	}

    @Override
    public String getPoiName()
	{
	return getPoiName.query(this);
	}

    @Override
    public String getCountryCode()
	{
	return getCountryCode.query(this);
	}

    @Override
    public String getRegionAbbreviation()
	{
	return getRegionAbbreviation.query(this);
	}

    /**
     * The numbers 0 to 10 are assigned in declaration order. Inserting a field in the middle
     * without renumbering would leave two fields with the same number.
     */
    private static Method<NK_Coordinates> getCoordinates = new Method<NK_Coordinates>(0, Coordinates.factory);
    private static Method<BoundingBox> createBoundingBox = new Method<BoundingBox>(1, BoundingBox.factory);
    private static Method<String> getCityName = new Method<String>(2, StringFactory.factory);
    private static Method<String> getCityDistrictName = new Method<String>(3, StringFactory.factory);
    private static Method<String> getDistrictName = new Method<String>(4, StringFactory.factory);
    private static Method<String> getStreetName = new Method<String>(5, StringFactory.factory);
    private static Method<String> getHouseNumber = new Method<String>(6, StringFactory.factory);
    private static Method<String> getPostCode = new Method<String>(7, StringFactory.factory);
    private static Method<String> getPoiName = new Method<String>(8, StringFactory.factory);
    private static Method<String> getCountryCode = new Method<String>(9, StringFactory.factory);
    private static Method<String> getRegionAbbreviation = new Method<String>(10, StringFactory.factory);

    private static class Factory extends ObjectFactory<Location>
	{
	@Override
	public Location create()
	    {
	    return new Location();
	    }
	}

    /**
     * Each ObjectArray created here is given Location.factory, so it is bound to the Location
     * type.
     */
    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_ILocation>>
	{
	@Override
	public ObjectArray<NK_ILocation> create()
	    {
	    return new ObjectArray<NK_ILocation>(factory);
	    }
	}
    }
