/*
 * Decodes a byte-array result as a four-byte big-endian length followed by that many bytes.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

public class BufferFactory implements ResultFactory<byte[]>
    {
    public static ResultFactory<byte[]> factory = new BufferFactory();

    @Override
    public byte[] create(ClientControl control, DataInputStream stream) throws IOException
	{
	return read(stream);
	}

    static byte[] read(DataInputStream stream) throws IOException
	{
	// A negative length throws NegativeArraySizeException, and a reply that is too short makes
	// readFully throw EOFException.
	byte[] result = new byte[stream.readInt()];
	stream.readFully(result);
	return result;
	}
    }
