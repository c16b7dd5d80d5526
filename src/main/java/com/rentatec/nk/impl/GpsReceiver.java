/*
 * Proxy for a GPS receiver: attaches or detaches position listeners, returns the last position,
 * and starts from either a string scenario or a data buffer, or stops. Each wrapper forwards to a
 * static Method with its own number from 0 to 5. The two start overloads are picked by Java at
 * compile time from the argument's static type, and each goes to a separate call number.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDataBuffer;
import com.rentatec.nk.iface.NK_IGpsReceiver;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;

public class GpsReceiver extends ObjectBase implements NK_IGpsReceiver
    {
    public static ResultFactory<GpsReceiver> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_GPSRECEIVER.ordinal();
	}

    @Override
    public boolean attachListener(NK_IPositionListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_IPositionListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return detachListener.query(this, arguments);
	}

    @Override
    public NK_IPosition getLastPosition()
	{
	// The Position built by Position.factory is returned through the NK_IPosition interface.
	return getLastPosition.query(this);
	}

    @Override
    public boolean start(String scenario)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(scenario);
	// Call number 3 is the string variant; the buffer overload below uses number 4.
	return startString.query(this, arguments);
	}

    @Override
    public boolean start(NK_IDataBuffer buffer)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(buffer);
	return startDataBuffer.query(this, arguments);
	}

    @Override
    public boolean stop()
	{
	// A parameterless call, so no ArgumentList is built.
	return stop.query(this);
	}

    /**
     * The numbers run from 0 to 5 in declaration order.
     */
    private static Method<Boolean> attachListener = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Position> getLastPosition = new Method<Position>(2, Position.factory);
    private static Method<Boolean> startString = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<Boolean> startDataBuffer = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> stop = new Method<Boolean>(5, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<GpsReceiver>
	{
	@Override
	public GpsReceiver create()
	    {
	    return new GpsReceiver();
	    }
	}
    }
