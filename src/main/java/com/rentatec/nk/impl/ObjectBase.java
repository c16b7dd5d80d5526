package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IObject;

/**
 * Base of the client proxies: a kernel object is addressed by its class id and object id, and
 * every call on it goes through the ClientControl it came from.
 */
public abstract class ObjectBase implements NK_IObject
    {
    ClientControl control;
    private int objectId;

    void init(ClientControl control, int objectId)
	{
	this.control = control;
	this.objectId = objectId;
	}

    @Override
    public int getObjectId()
	{
	return objectId;
	}

    /**
     * Releases the kernel object; the proxy must not be used afterwards.
     */
    @Override
    public void discard()
	{
	if (control != null)
	    control.release(objectId);
	}
    }
