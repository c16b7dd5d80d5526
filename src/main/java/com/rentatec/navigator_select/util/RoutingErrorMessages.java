/*
 * Maps routing result codes to string resource ids for user messages. Four "too long" codes have
 * specific texts; any other code, null included, gets the unknown-error string.
 */
package com.rentatec.navigator_select.util;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_RoutingResultCode;

import java.util.HashMap;

public class RoutingErrorMessages {

	/**
	 * Filled once by the static block below and only read afterwards.
	 */
	private static HashMap<NK_RoutingResultCode, Integer> errorStringIds;
	static
	{
		errorStringIds = new HashMap<NK_RoutingResultCode, Integer>();
		errorStringIds.put(NK_RoutingResultCode.ROUTING_TOO_LONG_FOR_PEDESTRIAN, R.string.TXT_ROUTE_FAR_FORBYFOOT);
		errorStringIds.put(NK_RoutingResultCode.ROUTING_TOO_LONG_FOR_BICYCLE, R.string.TXT_ROUTE_FAR_FORBIKE);
		errorStringIds.put(NK_RoutingResultCode.ROUTING_TOO_LONG_FOR_SCENIC, R.string.TXT_ROUTE_FAR_FORCURVY);
		errorStringIds.put(NK_RoutingResultCode.ROUTING_TOO_LONG_FOR_SHORT, R.string.TXT_ROUTE_FAR_FORSHORT);
	}
	
	public static int getErrorStringRes(NK_RoutingResultCode errCode) {
		Integer res = errorStringIds.get(errCode);
		return res == null ? R.string.TXT_ERROR_STATUS_UNKNOWN : res;
	}
}
