/*
 * Client-side proxy of a kernel advice object. Its one call, method number 0, asks for the
 * schematic view, and the reply is read with SchematicView.factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IAdvice;
import com.rentatec.nk.iface.NK_ISchematicView;

public class Advice extends ObjectBase implements NK_IAdvice
    {
    /**
     * Shared factory that creates Advice proxies, for example for AdviceContext.getAdvice.
     */
    public static ResultFactory<Advice> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ADVICE.ordinal();
	}

    @Override
    public NK_ISchematicView getSchematicView()
	{
	return getSchematicView.query(this);
	}

    private static Method<SchematicView> getSchematicView = new Method<SchematicView>(0, SchematicView.factory);

    private static class Factory extends ObjectFactory<Advice>
	{
	@Override
	public Advice create()
	    {
	    return new Advice();
	    }
	}
    }
