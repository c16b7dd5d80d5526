/*
 * Decodes an NK_Distance result as a float value followed by an int that indexes the measurement
 * units.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.io.DataInputStream;
import java.io.IOException;

public class Distance implements ResultFactory<NK_Distance>
    {
    public static ResultFactory<NK_Distance> factory = new Distance();

    @Override
    public NK_Distance create(ClientControl control, DataInputStream stream) throws IOException
	{
	// The float is read before the int; an int outside 0 to units.length - 1 throws
	// ArrayIndexOutOfBoundsException, whereas EnumFactory would return null.
	return new NK_Distance(stream.readFloat(), units[stream.readInt()]);
	}

    /**
     * values() is in declaration order, so the int read is an ordinal of NK_MeasurementUnit.
     */
    private NK_MeasurementUnit[] units = NK_MeasurementUnit.values();
    }
