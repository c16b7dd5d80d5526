/*
 * Proxy for lane information laid out in rows and columns: it returns the column count, the active
 * row, and the Lane at a given row and column. Each call goes through a static Method numbered 0
 * to 2.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ILane;
import com.rentatec.nk.iface.NK_ILaneInfo;

public class LaneInfo extends ObjectBase implements NK_ILaneInfo
    {
    public static ResultFactory<LaneInfo> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_LANEINFO.ordinal();
	}

    @Override
    public int getColumnCount()
	{
	return getColumnCount.query(this);
	}

    @Override
    public int getActiveRow()
	{
	return getActiveRow.query(this);
	}

    @Override
    public NK_ILane getLane(int row, int column)
	{
	ArgumentList arguments = new ArgumentList();
	// The row is added before the column, so swapping these two lines would transpose the lookup.
	arguments.add(row);
	arguments.add(column);
	return getLane.query(this, arguments);
	}

    private static Method<Integer> getColumnCount = new Method<Integer>(0, IntegerFactory.factory);
    private static Method<Integer> getActiveRow = new Method<Integer>(1, IntegerFactory.factory);
    /**
     * The result is built by Lane.factory, so callers receive a Lane proxy through NK_ILane.
     */
    private static Method<Lane> getLane = new Method<Lane>(2, Lane.factory);

    private static class Factory extends ObjectFactory<LaneInfo>
	{
	@Override
	public LaneInfo create()
	    {
	    return new LaneInfo();
	    }
	}
    }
