package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an object id and binds a new proxy to it; id 0 is a null object.
 */
public abstract class ObjectFactory<T extends ObjectBase> implements ResultFactory<T>
    {
    public abstract T create();

    @Override
    public T create(ClientControl control, DataInputStream stream) throws IOException
	{
	return bind(control, stream.readInt());
	}

    T bind(ClientControl control, int objectId)
	{
	if (objectId == 0)
	    return null;
	T result = create();
	result.init(control, objectId);
	return result;
	}
    }
