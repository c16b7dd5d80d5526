package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enum travels as its ordinal, so the order of the constants is part of the protocol.
 */
public class EnumFactory<E extends Enum<E>> implements ResultFactory<E>
    {
    private final E[] values;

    public EnumFactory(E[] values)
	{
	this.values = values;
	}

    @Override
    public E create(ClientControl control, DataInputStream stream) throws IOException
	{
	int ordinal = stream.readInt();
	return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}
    }
