/*
 * Client proxy for a position fix held by the kernel. Calls 0 to 10 return its date, two times,
 * coordinates, street segment, altitude, satellite count, HDOP, course, speed and a map style.
 * Value results come back through the Date, Time, Coordinates, Distance and Speed factories, and
 * the street segment comes back as a proxy. Numbers arrive as Integer or Float and are unboxed,
 * and the map style arrives as an enum constant.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Date;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IStreetSegment;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_Time;

public class Position extends ObjectBase implements NK_IPosition
    {
    public static ResultFactory<Position> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_POSITION.ordinal();
	}

    @Override
    public NK_Date getDate()
	{
	return getDate.query(this);
	}

    @Override
    public NK_Time getTime()
	{
	// getTime and getLocalTime share Time.factory and differ only in the call number, 1 or 2, sent
	// to the kernel.
	return getTime.query(this);
	}

    @Override
    public NK_Time getLocalTime()
	{
	return getLocalTime.query(this);
	}

    @Override
    public NK_Coordinates getCoordinates()
	{
	return getCoordinates.query(this);
	}

    @Override
    public NK_IStreetSegment getStreetSegment()
	{
	return getStreetSegment.query(this);
	}

    @Override
    public NK_Distance getAltitude()
	{
	return getAltitude.query(this);
	}

    @Override
    public int getSatelliteCount()
	{
	return getSatelliteCount.query(this);
	}

    @Override
    public float getHdop()
	{
	// The Float replies from calls 7 and 8 are unboxed; Method gives 0 rather than null when the
	// kernel cannot answer.
	return getHdop.query(this);
	}

    @Override
    public float getCourse()
	{
	return getCourse.query(this);
	}

    @Override
    public NK_Speed getSpeed()
	{
	return getSpeed.query(this);
	}

    @Override
    public NK_MapStyle getRecommendedMapStyle()
	{
	return getRecommendedMapStyle.query(this);
	}

    private static Method<NK_Date> getDate = new Method<NK_Date>(0, Date.factory);
    private static Method<NK_Time> getTime = new Method<NK_Time>(1, Time.factory);
    private static Method<NK_Time> getLocalTime = new Method<NK_Time>(2, Time.factory);
    private static Method<NK_Coordinates> getCoordinates = new Method<NK_Coordinates>(3, Coordinates.factory);
    /**
     * Unlike its neighbours, this entry is typed with the concrete StreetSegment class, which the
     * getter returns as NK_IStreetSegment.
     */
    private static Method<StreetSegment> getStreetSegment = new Method<StreetSegment>(4, StreetSegment.factory);
    private static Method<NK_Distance> getAltitude = new Method<NK_Distance>(5, Distance.factory);
    private static Method<Integer> getSatelliteCount = new Method<Integer>(6, IntegerFactory.factory);
    private static Method<Float> getHdop = new Method<Float>(7, FloatFactory.factory);
    private static Method<Float> getCourse = new Method<Float>(8, FloatFactory.factory);
    private static Method<NK_Speed> getSpeed = new Method<NK_Speed>(9, Speed.factory);
    /**
     * The map style decoder is made once, at class initialization.
     */
    private static Method<NK_MapStyle> getRecommendedMapStyle = new Method<NK_MapStyle>(10, new EnumFactory<NK_MapStyle>(NK_MapStyle.values()));

    private static class Factory extends ObjectFactory<Position>
	{
	@Override
	public Position create()
	    {
	    return new Position();
	    }
	}
    }
