/*
 * Reports progress as an int, together with an int target index.
 */
package com.rentatec.nk.iface;

public interface NK_IRoutingProgress extends NK_IObject {
    public abstract int getTargetIndex();

    public abstract int getProgress();
}
