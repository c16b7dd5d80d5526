/*
 * Proxy for a content container. accept calls the visitor's container overload. getCount is method
 * 0, and getElement is method 1 with the index sent as an int. ContentFactory turns each element
 * reply into the matching proxy subclass.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContainer;
import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IContentVisitor;

public class Container extends ContentElement implements NK_IContainer
    {
    public static ResultFactory<Container> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_CONTAINER.ordinal();
	}

    @Override
    public boolean accept(NK_IContentVisitor visitor)
	{
	// Overload resolution on the static type Container picks visit(NK_IContainer); the visitor
	// itself decides whether to descend through getCount and getElement.
	return visitor.visit(this);
	}

    @Override
    public int getCount()
	{
	return getCount.query(this);
	}

    @Override
    public NK_IContentElement getElement(int index)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(index);
	return getElement.query(this, arguments);
	}

    private static Method<Integer> getCount = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<ContentElement> getElement = new Method<ContentElement>(1, ContentFactory.factory);

    private static class Factory extends ObjectFactory<Container>
	{
	@Override
	public Container create()
	    {
	    return new Container();
	    }
	}
    }
