/*
 * Decodes an NK_Date result by reading three ints from the stream.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Date;

import java.io.DataInputStream;
import java.io.IOException;

public class Date implements ResultFactory<NK_Date>
    {
    public static ResultFactory<NK_Date> factory = new Date();

    @Override
    public NK_Date create(ClientControl control, DataInputStream stream) throws IOException
	{
	// Left-to-right argument evaluation decides which int fills which constructor parameter.
	return new NK_Date(stream.readInt(), stream.readInt(), stream.readInt());
	}
    }
