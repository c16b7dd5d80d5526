/*
 * Decodes a Float result as a single float from the stream, and gives 0f as its default value.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

public class FloatFactory implements ResultFactory<Float>
    {
    public static ResultFactory<Float> factory = new FloatFactory();

    @Override
    public Float create(ClientControl control, DataInputStream stream) throws IOException
	{
	return stream.readFloat();
	}

    @Override
    public Float defaultValue()
	{
	// The default is 0f, the same value a primitive float field starts with.
	return 0f;
	}
    }
