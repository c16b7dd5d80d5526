/*
 * Generic proxy for a kernel-side array whose element type is fixed by the factory passed to the
 * constructor. getCount is call 0, and getArrayObject sends the index as call 1.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObjectArray;

/**
 * A kernel array: the elements stay in the kernel and are fetched one by one.
 */
public class ObjectArray<T> extends ObjectBase implements NK_IObjectArray<T>
    {
    private final Method<? extends T> getArrayObject;

    public ObjectArray(ResultFactory<? extends T> elementFactory)
	{
	getArrayObject = newMethod(elementFactory);
	}

    /**
     * Captures the wildcard in the factory's type so a Method can be built, since Java cannot
     * instantiate Method<? extends T> directly.
     */
    private static <E> Method<E> newMethod(ResultFactory<E> elementFactory)
	{
	return new Method<E>(1, elementFactory);
	}

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_OBJECTARRAY.ordinal();
	}

    @Override
    public int getCount()
	{
	return getCount.query(this);
	}

    @Override
    public T getArrayObject(int index)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	return getArrayObject.query(this, arguments);
	}

    private static Method<Integer> getCount = new InvariantMethod<Integer>(0, IntegerFactory.factory);
    }
