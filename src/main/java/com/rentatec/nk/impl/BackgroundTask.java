/*
 * Proxy of a kernel background task whose single call, method 0, sends a wait time in milliseconds
 * as one int and reads back a one-byte boolean.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IBackgroundTask;

public class BackgroundTask extends ObjectBase implements NK_IBackgroundTask
    {
    public static ResultFactory<BackgroundTask> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_BACKGROUNDTASK.ordinal();
	}

    @Override
    public boolean waitForCompletion(int milliseconds)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(milliseconds);
	return waitForCompletion.query(this, arguments);
	}

    private static Method<Boolean> waitForCompletion = new Method<Boolean>(0, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<BackgroundTask>
	{
	@Override
	public BackgroundTask create()
	    {
	    return new BackgroundTask();
	    }
	}
    }
