/*
 * Proxy for a table of content elements, offering row and column counts plus cell lookup by row
 * and column. Cells are decoded by ContentFactory into ContentElement instances.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IContentElement;
import com.rentatec.nk.iface.NK_IContentVisitor;
import com.rentatec.nk.iface.NK_ITable;

public class Table extends ContentElement implements NK_ITable
    {
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_TABLE.ordinal();
	}
	
    @Override
    public boolean accept(NK_IContentVisitor visitor)
	{
	// Passes this Table back to the visitor, so the visitor's Table overload of visit is the one
	// chosen.
	return visitor.visit(this);
	}

    @Override
    public int getRowCount()
	{
	return getRowCount.query(this);
	}

    @Override
    public int getColumnCount()
	{
	return getColumnCount.query(this);
	}

    @Override
    public NK_IContentElement getElement(int row, int column)
	{
	// Row is added before column.
	ArgumentList arguments = new ArgumentList();
	arguments.add(row);
	arguments.add(column);
	return getElement.query(this, arguments);
	}
    
    /**
     * Both counts use InvariantMethod, while getElement uses a plain Method.
     */
    private static Method<Integer> getRowCount = new InvariantMethod<Integer>(0, IntegerFactory.factory);
    private static Method<Integer> getColumnCount = new InvariantMethod<Integer>(1, IntegerFactory.factory);
    private static Method<ContentElement> getElement = new Method<ContentElement>(2, ContentFactory.factory);
    }
