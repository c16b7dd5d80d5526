/*
 * State around the next advice: distances and times to it and to a target chosen by an int, lane
 * info, and whether the target is reached.
 */
package com.rentatec.nk.iface;

public interface NK_IAdviceContext extends NK_IObject {
    public abstract NK_IAdvice getAdvice();

    public abstract NK_Distance getDistanceToAdvice();

    public abstract NK_Distance getDistanceToTarget(int target);

    public abstract NK_ILaneInfo getLaneInfo();

    public abstract NK_Time getTimeOfArrival(int target);

    public abstract NK_Time getTimeToTarget(int target);

    public abstract boolean targetReached();
}
