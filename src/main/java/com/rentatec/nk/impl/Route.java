package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_RoadType;

/**
 * A route answers every route snapshot call too, under the snapshot's numbers (0 to 11); its own
 * calls follow them.
 */
public class Route extends RouteSnapshot implements NK_IRoute
    {
    public static ResultFactory<Route> factory = new Factory();

    @Override
    public int getClassId()
	{
	// The id is the ordinal of IF_ROUTE, so it changes if constants are inserted or reordered
	// ahead of it in InterfaceId.
	return InterfaceId.IF_ROUTE.ordinal();
	}

    @Override
    public boolean containsElement(NK_RoadType roadType)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(roadType);
	return containsElement.query(this, arguments);
	}

    @Override
    public boolean getVisibility()
	{
	// query yields a Boolean that is unboxed to boolean here, so a null reply would throw
	// NullPointerException. ResultFactory.defaultValue therefore forbids null for booleans.
	return getVisibility.query(this);
	}

    @Override
    public boolean setVisibility(boolean visibility)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(visibility);
	return setVisibility.query(this, arguments);
	}

    @Override
    public int getStyle()
	{
	return getStyle.query(this);
	}

    @Override
    public boolean setStyle(int style)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(style);
	return setStyle.query(this, arguments);
	}

    @Override
    public NK_Coordinates getTraillessAlternateTarget()
	{
	return getTraillessAlternateTarget.query(this);
	}

    /**
     * The numbering starts at 12 because RouteSnapshot's table ends at 11 with
     * createElevationIterator. Inherited and own calls thus use distinct numbers from 0 to 17.
     */
    private static Method<Boolean> containsElement = new Method<Boolean>(12, BooleanFactory.factory);
    private static Method<Boolean> getVisibility = new Method<Boolean>(13, BooleanFactory.factory);
    private static Method<Boolean> setVisibility = new Method<Boolean>(14, BooleanFactory.factory);
    private static Method<Integer> getStyle = new Method<Integer>(15, IntegerFactory.factory);
    private static Method<Boolean> setStyle = new Method<Boolean>(16, BooleanFactory.factory);
    private static Method<NK_Coordinates> getTraillessAlternateTarget = new Method<NK_Coordinates>(17, Coordinates.factory);

    private static class Factory extends ObjectFactory<Route>
	{
	@Override
	public Route create()
	    {
	    // Supplies the instance behind Route.factory, the decoder that RoutingResult.getRoute
	    // hands to its Method.
	    return new Route();
	    }
	}
    }
