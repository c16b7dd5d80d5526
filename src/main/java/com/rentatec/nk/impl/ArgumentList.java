/*
 * Builds the argument bytes of one request by appending values, in call order, to an in-memory
 * stream. ClientControl.request writes these bytes right after its four header ints. Composite
 * values expand into their fields in a fixed order, so the kernel can read them positionally.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Corridor;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IListenerBase;
import com.rentatec.nk.iface.NK_IObject;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_Radius;
import com.rentatec.nk.iface.NK_ScreenCoordinates;
import com.rentatec.nk.iface.NK_Time;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The arguments of one kernel call, encoded as the results are read: big-endian numbers, a
 * boolean as one byte, a string as writeUTF plus a terminating 0, an enum as its ordinal, an
 * object as its id (0 for null), a listener as its client handle.
 */
public class ArgumentList
    {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void add(int value)
	{
	try
	    {
	    out.writeInt(value);
	    }
	catch (IOException e)
	    {
	    // The stream writes into memory, so an IOException is not expected here; it is rethrown
	    // unchecked so the add methods need not declare it.
	    throw new IllegalStateException(e);
	    }
	}

    public void add(boolean value)
	{
	// Writing straight to the byte stream keeps the order, because DataOutputStream does no
	// buffering of its own.
	bytes.write(value ? 1 : 0);
	}

    public void add(float value)
	{
	// A float goes out as its raw IEEE 754 bits; for example, 1.0f becomes the int 0x3F800000.
	add(Float.floatToIntBits(value));
	}

    public void add(String value)
	{
	try
	    {
	    // writeUTF puts a two-byte length before the modified UTF-8 bytes, so "ab" becomes 00 02
	    // 61 62 followed by the 0. A null string is written with length zero, and text longer than
	    // 65535 encoded bytes fails as an IllegalStateException.
	    out.writeUTF(value == null ? "" : value);
	    out.writeByte(0);
	    }
	catch (IOException e)
	    {
	    throw new IllegalStateException(e);
	    }
	}

    public void add(byte[] value)
	{
	// The array is length-prefixed, and a null array throws NullPointerException at this line.
	add(value.length);
	bytes.write(value, 0, value.length);
	}

    public void add(Enum<?> value)
	{
	// A null enum becomes -1, which no ordinal can equal.
	add(value == null ? -1 : value.ordinal());
	}

    public void add(NK_IObject value)
	{
	add(value == null ? 0 : value.getObjectId());
	}

    public void add(NK_IListenerBase listener)
	{
	// The first use of a listener registers it under a new handle, which is how incoming events
	// later find this listener.
	add(ClientControl.handleOf(listener));
	}

    public void add(NK_Coordinates value)
	{
	// Longitude is written before latitude.
	add(value.getLongitude());
	add(value.getLatitude());
	}

    public void add(NK_ScreenCoordinates value)
	{
	add(value.getX());
	add(value.getY());
	}

    public void add(NK_Distance value)
	{
	add(value.getValue());
	add(value.getUnit());
	}

    public void add(NK_Radius value)
	{
	// The center is written first, then the radius, each through the overload matching its type.
	add(value.getCenter());
	add(value.getRadius());
	}

    public void add(NK_Time value)
	{
	add(value.getHour());
	add(value.getMinute());
	add(value.getSecond());
	add(value.getMillisecond());
	}

    public void add(NK_Moto value)
	{
	// The seven fields are written in this fixed order, each through the overload for its type.
	add(value.getCurviness());
	add(value.getBending());
	add(value.getFerry());
	add(value.getToll());
	add(value.wantsRoundTrip());
	add(value.isCCW());
	add(value.doHonorTimeRestrictions());
	}

    public void add(NK_Corridor value)
	{
	}

    byte[] toByteArray()
	{
	// Returns a copy of every byte added so far; adding more later does not change an array
	// already returned.
	return bytes.toByteArray();
	}
    }
