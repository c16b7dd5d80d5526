/*
 * Decodes a String from a reply stream: a length-prefixed UTF string followed by a mandatory zero
 * byte.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

public class StringFactory implements ResultFactory<String>
    {
    public static ResultFactory<String> factory = new StringFactory();
    
    @Override
    public String create(ClientControl control, DataInputStream stream) throws IOException
	{
	String result = stream.readUTF();
	// A non-zero byte after the string fails the whole decode with IOException instead of
	// returning the text.
	if (stream.readByte() != 0)
	    {
	    throw new IOException("Unterminated string constant");
	    }
	return result;
	}
    }
