/*
 * Forwards three calls on a display-element manager through static Methods numbered 0 to 2: adding
 * an element by string, removing one by int id, and removing all.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDisplayElementsManager;

public class DisplayElementsManager extends ObjectBase implements NK_IDisplayElementsManager
    {
    public static ResultFactory<DisplayElementsManager> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DISPLAYELEMENTSMANAGER.ordinal();
	}

    @Override
    public int addDisplayElement(String element)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(element);
	// The int result comes from IntegerFactory; the shown code does not say what the number means.
	return addDisplayElement.query(this, arguments);
	}

    @Override
    public boolean removeAll()
	{
	// No ArgumentList is built because the call takes no parameters, so the query overload without
	// arguments is used.
	return removeAll.query(this);
	}

    @Override
    public boolean removeDisplayElement(int id)
	{
	ArgumentList arguments = new ArgumentList();
	// The int id is boxed to Integer when added.
	arguments.add(id);
	return removeDisplayElement.query(this, arguments);
	}

    /**
     * Each Method pairs a call number with the factory that builds its result; here the numbers
     * follow declaration order.
     */
    private static Method<Integer> addDisplayElement = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<Boolean> removeAll = new Method<Boolean>(1, BooleanFactory.factory);
    private static Method<Boolean> removeDisplayElement = new Method<Boolean>(2, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<DisplayElementsManager>
	{
	@Override
	public DisplayElementsManager create()
	    {
	    return new DisplayElementsManager();
	    }
	}
    }
