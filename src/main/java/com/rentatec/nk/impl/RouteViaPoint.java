/*
 * Acts as the client proxy for one intermediate point of a route. It exposes latitude, longitude,
 * distance along the route and estimated time, each as a numbered call. arrayFactory lets a
 * snapshot return many of these points at once.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IRouteViaPoint;
import com.rentatec.nk.iface.NK_Time;

public class RouteViaPoint extends ObjectBase implements NK_IRouteViaPoint
    {
    public static ResultFactory<RouteViaPoint> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_IRouteViaPoint>> arrayFactory = new ArrayFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ROUTEVIAPOINT.ordinal();
	}

    @Override
    public float GetLatitude()
	{
	// The Float from FloatFactory is unboxed to float, so a null reply would throw.
	return GetLatitude.query(this);
	}

    @Override
    public float GetLongitude()
	{
	return GetLongitude.query(this);
	}

    @Override
    public NK_Distance GetRouteDistance()
	{
	return GetRouteDistance.query(this);
	}

    @Override
    public NK_Time GetEstimatedViaTime()
	{
	return GetEstimatedViaTime.query(this);
	}

    /**
     * Field names keep the interface's capitalised method names.
     */
    private static Method<Float> GetLatitude = new Method<Float>(0, FloatFactory.factory);
    private static Method<Float> GetLongitude = new Method<Float>(1, FloatFactory.factory);
    private static Method<NK_Distance> GetRouteDistance = new Method<NK_Distance>(2, Distance.factory);
    private static Method<NK_Time> GetEstimatedViaTime = new Method<NK_Time>(3, Time.factory);

    private static class Factory extends ObjectFactory<RouteViaPoint>
	{
	@Override
	public RouteViaPoint create()
	    {
	    return new RouteViaPoint();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IRouteViaPoint>>
	{
	@Override
	public ObjectArray<NK_IRouteViaPoint> create()
	    {
	    // Each array is built with the single-point factory, so its elements decode as
	    // RouteViaPoint.
	    return new ObjectArray<NK_IRouteViaPoint>(factory);
	    }
	}
    }
