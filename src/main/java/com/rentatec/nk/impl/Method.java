package com.rentatec.nk.impl;

/**
 * One kernel call: its number within the class and the factory that decodes its result. When
 * the kernel cannot answer, query returns the factory's default (false, 0, null), never a null
 * Boolean, Integer or Float.
 */
public class Method<T>
    {
    final int number;
    final ResultFactory<T> factory;

    public Method(int number, ResultFactory<T> factory)
	{
	this.number = number;
	this.factory = factory;
	}

    public T query(ObjectBase target)
	{
	return query(target, null);
	}

    public T query(ObjectBase target, ArgumentList arguments)
	{
	return target.control.call(target, number, arguments, factory);
	}
    }
