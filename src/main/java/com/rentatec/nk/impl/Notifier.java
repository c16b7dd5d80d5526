/*
 * Client proxy for the kernel's event notifier. processEvent sends one event number as call 0 and
 * returns the kernel's boolean, while processAllEvents sends call 1 with no arguments.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_INotifier;

public class Notifier extends ObjectBase implements NK_INotifier
    {
    public static ResultFactory<Notifier> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_NOTIFIER.ordinal();
	}

    @Override
    public boolean processEvent(int eventNumber)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(eventNumber);
	return processEvent.query(this, arguments);
	}

    @Override
    public void processAllEvents()
	{
	// The decoded boolean is dropped because the interface method is void.
	processAllEvents.query(this);
	}

    private static Method<Boolean> processEvent = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> processAllEvents = new Method<Boolean>(1, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<Notifier>
	{
	@Override
	public Notifier create()
	    {
	    return new Notifier();
	    }
	}
    }
