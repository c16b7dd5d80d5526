/*
 * Decodes a screen position from the reply as two big-endian ints.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ScreenCoordinates;

import java.io.DataInputStream;
import java.io.IOException;

public class ScreenCoordinates implements ResultFactory<NK_ScreenCoordinates>
    {
    public static ResultFactory<NK_ScreenCoordinates> factory = new ScreenCoordinates();

    @Override
    public NK_ScreenCoordinates create(ClientControl control, DataInputStream stream) throws IOException
	{
	// Java evaluates arguments left to right, so the first int read becomes the first constructor
	// argument.
	return new NK_ScreenCoordinates(stream.readInt(), stream.readInt());
	}
    }
