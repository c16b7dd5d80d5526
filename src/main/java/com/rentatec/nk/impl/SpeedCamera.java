/*
 * Proxy for a speed camera. Its type, coordinates, speed limit and distance are decoded by their
 * own factories. A highlight flag can be set and read back through separate queries. Every method
 * forwards to one static descriptor, and setHighlight is the only one that sends an argument.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedCameraType;

public class SpeedCamera extends ObjectBase implements NK_ISpeedCamera
    {
    public static ResultFactory<SpeedCamera> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SPEEDCAMERA.ordinal();
	}

    @Override
    public NK_SpeedCameraType getType()
	{
	return getType.query(this);
	}

    @Override
    public NK_Coordinates getCoordinates()
	{
	return getCoordinates.query(this);
	}

    @Override
    public NK_Speed getSpeedLimit()
	{
	return getSpeedLimit.query(this);
	}

    @Override
    public NK_Distance getDistance()
	{
	return getDistance.query(this);
	}

    @Override
    public boolean setHighlight(boolean highlight)
	{
	ArgumentList arguments = new ArgumentList();
	// The flag is the only argument; reading it back goes through the separate getHighlight query.
	arguments.add(highlight);
	return setHighlight.query(this, arguments);
	}

    @Override
    public boolean getHighlight()
	{
	return getHighlight.query(this);
	}

    @Override
    public int GetDynamicPOIID()
	{
	// The public name starts with a capital G, as the interface declares it; the descriptor is
	// named getDynamicPOIID.
	return getDynamicPOIID.query(this);
	}

    private static class Factory extends ObjectFactory<SpeedCamera>
	{
	@Override
	public SpeedCamera create()
	    {
	    return new SpeedCamera();
	    }
	}
    
    private static Method<NK_SpeedCameraType> getType = new Method<NK_SpeedCameraType>(0, new EnumFactory<NK_SpeedCameraType>(NK_SpeedCameraType.values()));
    private static Method<NK_Coordinates> getCoordinates = new Method<NK_Coordinates>(1, Coordinates.factory);
    /**
     * The speed limit goes through Speed.factory, which reads a value followed by a unit index.
     */
    private static Method<NK_Speed> getSpeedLimit = new Method<NK_Speed>(2, Speed.factory);
    private static Method<NK_Distance> getDistance = new Method<NK_Distance>(3, Distance.factory);
    private static Method<Boolean> setHighlight = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> getHighlight = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Integer> getDynamicPOIID = new Method<Integer>(6, IntegerFactory.factory);
    }
