/*
 * Decodes an Integer result as a single int from the stream, and gives 0 as its default value.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

public class IntegerFactory implements ResultFactory<Integer>
    {
    public static ResultFactory<Integer> factory = new IntegerFactory();

    @Override
    public Integer create(ClientControl control, DataInputStream stream) throws IOException
	{
	return stream.readInt();
	}

    @Override
    public Integer defaultValue()
	{
	// 0 matches the starting value of a primitive int field.
	return 0;
	}
    }
