package com.rentatec.nk.impl;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A call whose result never changes for one object, so it is asked once per object.
 */
public class InvariantMethod<T> extends Method<T>
    {
    private final Map<ObjectBase, T> results = new WeakHashMap<ObjectBase, T>();

    public InvariantMethod(int number, ResultFactory<T> factory)
	{
	super(number, factory);
	}

    @Override
    public synchronized T query(ObjectBase target, ArgumentList arguments)
	{
	T result = results.get(target);
	if (result == null)
	    {
	    result = super.query(target, arguments);
	    results.put(target, result);
	    }
	return result;
	}
    }
