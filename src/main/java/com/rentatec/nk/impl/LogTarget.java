/*
 * Client proxy for a kernel log target: writeMessage packs the message into an ArgumentList, sends
 * it as call number 0 and returns the kernel's boolean reply, decoded by BooleanFactory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ILogTarget;

public class LogTarget extends ObjectBase implements NK_ILogTarget
    {
    public static ResultFactory<LogTarget> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_LOGTARGET.ordinal();
	}

    @Override
    public boolean writeMessage(String message)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(message);
	return writeMessage.query(this, arguments);
	}

    private static Method<Boolean> writeMessage = new Method<Boolean>(0, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<LogTarget>
	{
	@Override
	public LogTarget create()
	    {
	    return new LogTarget();
	    }
	}
    }
