/*
 * Decodes a boolean result from one byte, where any nonzero value means true; ClientControl.call
 * uses false as the default when a call fails or its reply is malformed.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

public class BooleanFactory implements ResultFactory<Boolean>
    {
    public static ResultFactory<Boolean> factory = new BooleanFactory();

    @Override
    public Boolean create(ClientControl control, DataInputStream stream) throws IOException
	{
	return stream.readByte() != 0;
	}

    @Override
    public Boolean defaultValue()
	{
	return false;
	}
    }
