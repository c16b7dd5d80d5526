/*
 * Generic proxy for a kernel iterator. next is call 0 and decodes with the element factory given
 * at construction; rewind is call 1 and returns a boolean.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObjectIterator;

/**
 * A kernel iterator: next() returns null after the last element.
 */
public class ObjectIterator<T> extends ObjectBase implements NK_IObjectIterator<T>
    {
    private final Method<? extends T> next;

    public ObjectIterator(ResultFactory<? extends T> elementFactory)
	{
	next = newMethod(elementFactory);
	}

    /**
     * Needed because Method<? extends T> cannot be instantiated; the type parameter E binds the
     * factory's actual element type.
     */
    private static <E> Method<E> newMethod(ResultFactory<E> elementFactory)
	{
	return new Method<E>(0, elementFactory);
	}

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_OBJECTITERATOR.ordinal();
	}

    @Override
    public T next()
	{
	return next.query(this);
	}

    @Override
    public boolean rewind()
	{
	return rewind.query(this);
	}

    private static Method<Boolean> rewind = new Method<Boolean>(1, BooleanFactory.factory);
    }
