/*
 * Builds an NK_Time from a reply stream by reading four big-endian ints, 16 bytes in all, and
 * passing them to the constructor in the order read.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Time;

import java.io.DataInputStream;
import java.io.IOException;

public class Time implements ResultFactory<NK_Time>
    {
    public static ResultFactory<NK_Time> factory = new Time();

    @Override
    public NK_Time create(ClientControl control, DataInputStream stream) throws IOException
	{
	return new NK_Time(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
	}
    }
