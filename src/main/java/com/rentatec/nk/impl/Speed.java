/*
 * Decodes an NK_Speed from a reply stream as two ints: the value, then an index into
 * NK_MeasurementUnit's constants.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;

import java.io.DataInputStream;
import java.io.IOException;

public class Speed implements ResultFactory<NK_Speed>
    {
    public static ResultFactory<NK_Speed> factory = new Speed();
    
    @Override
    public NK_Speed create(ClientControl control, DataInputStream stream) throws IOException
	{
	// The value is read before the unit index; for example, reading 50 then 1 gives 50 with the
	// second unit constant.
	return new NK_Speed(stream.readInt(), units[stream.readInt()]);
	}

    private NK_MeasurementUnit[] units = NK_MeasurementUnit.values();
    }
