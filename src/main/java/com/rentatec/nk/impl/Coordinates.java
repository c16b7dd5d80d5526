/*
 * Decodes an NK_Coordinates result by reading two floats from the stream, through one shared
 * stateless instance.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;

import java.io.DataInputStream;
import java.io.IOException;

public class Coordinates implements ResultFactory<NK_Coordinates>
    {
    public static ResultFactory<NK_Coordinates> factory = new Coordinates();

    @Override
    public NK_Coordinates create(ClientControl control, DataInputStream stream) throws IOException
	{
	// Arguments are evaluated left to right, so the first float on the stream fills the first
	// constructor parameter.
	return new NK_Coordinates(stream.readFloat(), stream.readFloat());
	}
    }
