/*
 * Wraps one traffic message and exposes its visibility, identifier, incident class, location and
 * road details, length, from/to descriptions, a bounding box, spoken playback, its events and sign
 * images, diversion advice and delay. Each method forwards to a static Method descriptor, indexed
 * 0 to 22 in the order the methods are declared, whose factory matches the result type. Only
 * setVisibility and play take parameters, which are packed into a fresh ArgumentList. Besides the
 * single factory, an array factory builds ObjectArrays of messages for TrafficFilter and
 * TrafficSnapshot.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficEvent;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_LocationType;
import com.rentatec.nk.iface.NK_TTSSentenceType;
import com.rentatec.nk.iface.NK_Time;
import com.rentatec.nk.iface.NK_TrafficMessageIncidentClass;

public class TrafficMessage extends ObjectBase implements NK_ITrafficMessage
    {
    public static ResultFactory<TrafficMessage> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_ITrafficMessage>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TRAFFICMESSAGE.ordinal();
	}

    @Override
    public boolean setVisibility(boolean visibility)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(visibility);
	return setVisibility.query(this, arguments);
	}

    @Override
    public boolean getVisibility()
	{
	return getVisibility.query(this);
	}

    /**
     * The Integer from IntegerFactory is unboxed into the int return value.
     */
    @Override
    public int getIdentifier()
	{
	return getIdentifier.query(this);
	}

    @Override
    public NK_TrafficMessageIncidentClass getIncidentClass()
	{
	return getIncidentClass.query(this);
	}

    @Override
    public NK_LocationType getLocationType()
	{
	return getLocationType.query(this);
	}

    @Override
    public String getStreetName()
	{
	return getStreetName.query(this);
	}

    @Override
    public String getRoadNumber()
	{
	return getRoadNumber.query(this);
	}

    /**
     * Declared as Image and returned through NK_IImage; getTrafficSigns uses Image's array factory
     * for several images.
     */
    @Override
    public NK_IImage getRoadLabel()
	{
	return getRoadLabel.query(this);
	}

    @Override
    public String getArea()
	{
	return getArea.query(this);
	}

    @Override
    public String getRegionAbbreviation()
	{
	return getRegionAbbreviation.query(this);
	}

    @Override
    public boolean bidirectional()
	{
	return bidirectional.query(this);
	}

    @Override
    public String getCountryCode()
	{
	return getCountryCode.query(this);
	}

    @Override
    public NK_Distance getLength()
	{
	return getLength.query(this);
	}

    @Override
    public String getFromLine()
	{
	return getFromLine.query(this);
	}

    @Override
    public String getFromPoint()
	{
	return getFromPoint.query(this);
	}

    @Override
    public String getToLine()
	{
	return getToLine.query(this);
	}

    @Override
    public String getToPoint()
	{
	return getToPoint.query(this);
	}

    @Override
    public NK_IBoundingBox createBoundingBox()
	{
	return createBoundingBox.query(this);
	}

    /**
     * The sentence type is the only argument, and the int answer comes from IntegerFactory, as in
     * getIdentifier.
     */
    @Override
    public int play(NK_TTSSentenceType sentencetype)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(sentencetype);
	return play.query(this, arguments);
	}

    /**
     * Uses TrafficEvent's array factory, so the result is an ObjectArray built around
     * TrafficEvent.factory.
     */
    @Override
    public NK_IObjectArray<NK_ITrafficEvent> getTrafficEvents()
	{
	return getTrafficEvents.query(this);
	}

    @Override
    public NK_IObjectArray<NK_IImage> getTrafficSigns()
	{
	return getTrafficSigns.query(this);
	}

    @Override
    public boolean diversionRecommended()
	{
	return diversionRecommended.query(this);
	}

    @Override
    public NK_Time getDelay()
	{
	return getDelay.query(this);
	}

    /**
     * Indices 0 and 1 pair the visibility setter with its getter. The list runs without gaps to
     * 22, one entry per query method above.
     */
    private static Method<Boolean> setVisibility = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> getVisibility = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Integer> getIdentifier = new Method<Integer>(2, IntegerFactory.factory);
    private static Method<NK_TrafficMessageIncidentClass> getIncidentClass = new Method<NK_TrafficMessageIncidentClass>(3, new EnumFactory<NK_TrafficMessageIncidentClass>(NK_TrafficMessageIncidentClass.values()));
    private static Method<NK_LocationType> getLocationType = new Method<NK_LocationType>(4, new EnumFactory<NK_LocationType>(NK_LocationType.values()));
    /**
     * Nine String results use StringFactory: street name, road number, area, region abbreviation,
     * country code and the four from/to lines and points.
     */
    private static Method<String> getStreetName = new Method<String>(5, StringFactory.factory);
    private static Method<String> getRoadNumber = new Method<String>(6, StringFactory.factory);
    private static Method<Image> getRoadLabel = new Method<Image>(7, Image.factory);
    private static Method<String> getArea = new Method<String>(8, StringFactory.factory);
    private static Method<String> getRegionAbbreviation = new Method<String>(9, StringFactory.factory);
    /**
     * bidirectional and diversionRecommended lack a get prefix but are queried like the other
     * Boolean getters.
     */
    private static Method<Boolean> bidirectional = new Method<Boolean>(10, BooleanFactory.factory);
    private static Method<String> getCountryCode = new Method<String>(11, StringFactory.factory);
    private static Method<NK_Distance> getLength = new Method<NK_Distance>(12, Distance.factory);
    private static Method<String> getFromLine = new Method<String>(13, StringFactory.factory);
    private static Method<String> getFromPoint = new Method<String>(14, StringFactory.factory);
    private static Method<String> getToLine = new Method<String>(15, StringFactory.factory);
    private static Method<String> getToPoint = new Method<String>(16, StringFactory.factory);
    /**
     * createBoundingBox returns whatever BoundingBox.factory builds from the answer, through the
     * NK_IBoundingBox interface.
     */
    private static Method<BoundingBox> createBoundingBox = new Method<BoundingBox>(17, BoundingBox.factory);
    private static Method<Integer> play = new Method<Integer>(18, IntegerFactory.factory);
    private static Method<ObjectArray<NK_ITrafficEvent>> getTrafficEvents = new Method<ObjectArray<NK_ITrafficEvent>>(19, TrafficEvent.arrayFactory);
    private static Method<ObjectArray<NK_IImage>> getTrafficSigns = new Method<ObjectArray<NK_IImage>>(20, Image.arrayFactory);
    private static Method<Boolean> diversionRecommended = new Method<Boolean>(21, BooleanFactory.factory);
    /**
     * The delay is decoded by Time.factory as four ints, the same layout TrafficManager uses for
     * the tolerable delay.
     */
    private static Method<NK_Time> getDelay = new Method<NK_Time>(22, Time.factory);

    private static class Factory extends ObjectFactory<TrafficMessage>
	{
	@Override
	public TrafficMessage create()
	    {
	    return new TrafficMessage();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_ITrafficMessage>>
	{
	@Override
	public ObjectArray<NK_ITrafficMessage> create()
	    {
	    // Hands the outer single-message factory to the array; the field is read at call time,
	    // after class initialisation has set it.
	    return new ObjectArray<NK_ITrafficMessage>(factory);
	    }
	}
    }
