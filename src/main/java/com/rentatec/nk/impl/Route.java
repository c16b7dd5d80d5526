package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ComparisonResult;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IElevationIterator;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteViaPoint;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_RoadType;
import com.rentatec.nk.iface.NK_Time;

public class Route extends ObjectBase implements NK_IRoute
    {
    public static ResultFactory<Route> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ROUTE.ordinal();
	}

    @Override
    public NK_ComparisonResult compareTo(NK_IRoute route)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(route);
	return compareTo.query(this, arguments);
	}

    @Override
    public NK_IBoundingBox createBoundingBox(int start_at_number)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(start_at_number);
	return createBoundingBoxInt.query(this, arguments);
	}

    @Override
    public NK_IBoundingBox createDeviationBoundingBox(NK_IRoute route)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(route);
	return createDeviationBoundingBox.query(this, arguments);
	}

    @Override
    public NK_IBoundingBox createBoundingBox()
	{
	return createBoundingBox.query(this);
	}

    @Override
    public NK_Distance getLength(int start_at_number)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(start_at_number);
	return getLengthInt.query(this, arguments);
	}

    @Override
    public NK_Distance getLength()
	{
	return getLength.query(this);
	}

    @Override
    public NK_Time getDuration(int start_at_number)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(start_at_number);
	return getDurationInt.query(this, arguments);
	}

    @Override
    public NK_Time getDuration()
	{
	return getDuration.query(this);
	}

    @Override
    public NK_ITargetList createTargetList()
	{
	return createTargetList.query(this);
	}

    @Override
    public NK_IObjectArray<NK_IRouteViaPoint> getIntermediateRoutePoints(int maxnumber)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(maxnumber);
	return getIntermediateRoutePointsInt.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_IRouteViaPoint> getIntermediateRoutePoints(int maxnumber, boolean filter)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(maxnumber);
	arguments.add(filter);
	return getIntermediateRoutePointsIntBoolean.query(this, arguments);
	}

    @Override
    public NK_IElevationIterator createElevationIterator()
	{
	return createElevationIterator.query(this);
	}

    @Override
    public boolean containsElement(NK_RoadType roadType)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(roadType);
	return containsElement.query(this, arguments);
	}

    @Override
    public boolean getVisibility()
	{
	return getVisibility.query(this);
	}

    @Override
    public boolean setVisibility(boolean visibility)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(visibility);
	return setVisibility.query(this, arguments);
	}

    @Override
    public int getStyle()
	{
	return getStyle.query(this);
	}

    @Override
    public boolean setStyle(int style)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(style);
	return setStyle.query(this, arguments);
	}

    @Override
    public NK_Coordinates getTraillessAlternateTarget()
	{
	return getTraillessAlternateTarget.query(this);
	}

    private static Method<NK_ComparisonResult> compareTo = new Method<NK_ComparisonResult>(0, new EnumFactory<NK_ComparisonResult>(NK_ComparisonResult.values()));
    private static Method<BoundingBox> createBoundingBoxInt = new Method<BoundingBox>(1, BoundingBox.factory);
    private static Method<BoundingBox> createDeviationBoundingBox = new Method<BoundingBox>(2, BoundingBox.factory);
    private static Method<BoundingBox> createBoundingBox = new Method<BoundingBox>(3, BoundingBox.factory);
    private static Method<NK_Distance> getLengthInt = new Method<NK_Distance>(4, Distance.factory);
    private static Method<NK_Distance> getLength = new Method<NK_Distance>(5, Distance.factory);
    private static Method<NK_Time> getDurationInt = new Method<NK_Time>(6, Time.factory);
    private static Method<NK_Time> getDuration = new Method<NK_Time>(7, Time.factory);
    private static Method<TargetList> createTargetList = new Method<TargetList>(8, TargetList.factory);
    private static Method<ObjectArray<NK_IRouteViaPoint>> getIntermediateRoutePointsInt = new Method<ObjectArray<NK_IRouteViaPoint>>(9, RouteViaPoint.arrayFactory);
    private static Method<ObjectArray<NK_IRouteViaPoint>> getIntermediateRoutePointsIntBoolean = new Method<ObjectArray<NK_IRouteViaPoint>>(10, RouteViaPoint.arrayFactory);
    private static Method<ElevationIterator> createElevationIterator = new Method<ElevationIterator>(11, ElevationIterator.factory);
    private static Method<Boolean> containsElement = new Method<Boolean>(12, BooleanFactory.factory);
    private static Method<Boolean> getVisibility = new Method<Boolean>(13, BooleanFactory.factory);
    private static Method<Boolean> setVisibility = new Method<Boolean>(14, BooleanFactory.factory);
    private static Method<Integer> getStyle = new Method<Integer>(15, IntegerFactory.factory);
    private static Method<Boolean> setStyle = new Method<Boolean>(16, BooleanFactory.factory);
    private static Method<NK_Coordinates> getTraillessAlternateTarget = new Method<NK_Coordinates>(17, Coordinates.factory);

    private static class Factory extends ObjectFactory<Route>
	{
	@Override
	public Route create()
	    {
	    return new Route();
	    }
	}
    }
