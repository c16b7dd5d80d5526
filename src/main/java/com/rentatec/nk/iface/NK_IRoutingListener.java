/*
 * Declares callbacks for the start of a route calculation, its progress reports and its finish
 * with an NK_IRoutingResult.
 */
package com.rentatec.nk.iface;

public interface NK_IRoutingListener extends NK_IListenerBase {

    public abstract void calculationStarted();

    public abstract void progressUpdated(NK_IRoutingProgress routingprogress);

    public abstract void calculationFinished(NK_IRoutingResult routingresult);
}
