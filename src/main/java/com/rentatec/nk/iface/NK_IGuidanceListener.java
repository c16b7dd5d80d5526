/*
 * Guidance callbacks: start, stop with a result, rerouting start with its info, rerouting finish,
 * traffic box updates, and advice updates carrying an advice context.
 */
package com.rentatec.nk.iface;

public interface NK_IGuidanceListener extends NK_IListenerBase {
    public abstract void guidanceStarted();

    public abstract void guidanceStopped(NK_IGuidanceResult result);

    public abstract void recalculationStarted(NK_IReroutingInfo info);

    public abstract void recalculationFinished();

    public abstract void trafficBoxUpdated(NK_ITrafficBox trafficbox);

    public abstract void adviceUpdated(NK_IAdviceContext context);
}
