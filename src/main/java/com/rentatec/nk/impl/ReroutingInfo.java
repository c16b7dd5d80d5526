/*
 * Client proxy for why a route was recalculated. Call 0 returns the reason as an
 * NK_ReroutingReason constant through an EnumFactory, and call 1 returns the related traffic
 * message as a TrafficMessage proxy.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IReroutingInfo;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ReroutingReason;

public class ReroutingInfo extends ObjectBase implements NK_IReroutingInfo
    {
    public static ResultFactory<ReroutingInfo> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_REROUTINGINFO.ordinal();
	}

    @Override
    public NK_ReroutingReason getReroutingReason()
	{
	return getReroutingReason.query(this);
	}

    @Override
    public NK_ITrafficMessage getTrafficMessage()
	{
	// The traffic message is a separate kernel object with its own proxy, so it can be used and
	// discarded on its own.
	return getTrafficMessage.query(this);
	}

    private static Method<NK_ReroutingReason> getReroutingReason = new Method<NK_ReroutingReason>(0, new EnumFactory<NK_ReroutingReason>(NK_ReroutingReason.values()));
    private static Method<TrafficMessage> getTrafficMessage = new Method<TrafficMessage>(1, TrafficMessage.factory);

    private static class Factory extends ObjectFactory<ReroutingInfo>
	{
	@Override
	public ReroutingInfo create()
	    {
	    return new ReroutingInfo();
	    }
	}
    }
