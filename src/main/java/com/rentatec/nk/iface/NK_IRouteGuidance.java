/*
 * Declares guidance along an NK_IRoute. It starts and stops guidance and recalculates. A section
 * can be blocked by length or by location, and the blocking can be released or queried. It also
 * requests an advice, toggles pedestrian and destination advices, and attaches
 * NK_IGuidanceListener callbacks. createRouteSnapshot returns an NK_IRouteSnapshot, the type
 * NK_IRoute extends.
 */
package com.rentatec.nk.iface;

public interface NK_IRouteGuidance extends NK_IObject {
    public abstract boolean start(NK_IRoute route);

    public abstract boolean stop();

    public abstract boolean recalculate();

    public abstract boolean blockSection(NK_Distance length);

    public abstract boolean blockSection(NK_ILocation location);

    public abstract boolean releaseBlocking();

    public abstract boolean blockingExistent();

    public abstract boolean requestAdvice();

    public abstract boolean setPedestrianAdvices(boolean enable);

    public abstract boolean getPedestrianAdvices();

    public abstract boolean setPlayDestinationAdvices(boolean enable);

    public abstract boolean getPlayDestinationAdvices();

    public abstract boolean attachListener(NK_IGuidanceListener listener);

    public abstract boolean detachListener(NK_IGuidanceListener listener);

    public abstract NK_IRouteSnapshot createRouteSnapshot();
}
