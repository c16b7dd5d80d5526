/*
 * Pairs the NK_IRoute with an NK_RoutingResultCode that describes the outcome.
 */
package com.rentatec.nk.iface;

public interface NK_IRoutingResult extends NK_IObject {
    public abstract NK_IRoute getRoute();

    public abstract NK_RoutingResultCode getResultCode();
}
