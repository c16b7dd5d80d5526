/*
 * Builds the content proxy that a reply names. It reads the class id, then the object id, and
 * returns null when the object id is 0. Otherwise it creates a Table, Container, TextElement or
 * ImageElement according to the class id.
 */
package com.rentatec.nk.impl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Content results are polymorphic, so the class id comes before the object id.
 */
public class ContentFactory implements ResultFactory<ContentElement>
    {
    public static ResultFactory<ContentElement> factory = new ContentFactory();

    @Override
    public ContentElement create(ClientControl control, DataInputStream stream) throws IOException
	{
	int classId = stream.readInt();
	int objectId = stream.readInt();
	ContentElement result;
	// An object id of 0 means no element, whatever class id came with it; any class id not listed
	// below throws an IOException back to the caller of create.
	if (objectId == 0)
	    return null;
	else if (classId == InterfaceId.IF_TABLE.ordinal())
	    result = new Table();
	else if (classId == InterfaceId.IF_CONTAINER.ordinal())
	    result = new Container();
	else if (classId == InterfaceId.IF_TEXTELEMENT.ordinal())
	    result = new TextElement();
	else if (classId == InterfaceId.IF_IMAGEELEMENT.ordinal())
	    result = new ImageElement();
	else
	    throw new IOException("Unknown content class " + classId);
	// Binds the new proxy to this connection and to the kernel object id before returning it.
	result.init(control, objectId);
	return result;
	}
    }
