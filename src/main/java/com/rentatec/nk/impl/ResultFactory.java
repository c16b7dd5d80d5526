package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes one result of a kernel call from the reply stream (big-endian, as DataInputStream reads).
 */
public interface ResultFactory<T>
    {
    T create(ClientControl control, DataInputStream stream) throws IOException;

    /** The result when the kernel gives none; numbers and booleans must not come back as null. */
    default T defaultValue()
	{
	return null;
	}
    }
