/*
 * Acts as the client proxy for a routing result. It answers with the computed route and an
 * NK_RoutingResultCode constant.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRoutingResult;
import com.rentatec.nk.iface.NK_RoutingResultCode;

public class RoutingResult extends ObjectBase implements NK_IRoutingResult
    {
    public static ResultFactory<RoutingResult> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_ROUTINGRESULT.ordinal();
	}

    @Override
    public NK_IRoute getRoute()
	{
	return getRoute.query(this);
	}

    @Override
    public NK_RoutingResultCode getResultCode()
	{
	return getResultCode.query(this);
	}

    /**
     * The field is typed Route and decoded by Route.factory, so the returned route also answers
     * all snapshot calls.
     */
    private static Method<Route> getRoute = new Method<Route>(0, Route.factory);
    private static Method<NK_RoutingResultCode> getResultCode = new Method<NK_RoutingResultCode>(1, new EnumFactory<NK_RoutingResultCode>(NK_RoutingResultCode.values()));

    private static class Factory extends ObjectFactory<RoutingResult>
	{
	@Override
	public RoutingResult create()
	    {
	    return new RoutingResult();
	    }
	}
    }
