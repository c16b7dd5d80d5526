package com.rentatec.nk.iface;

public interface NK_IBackgroundTask extends NK_IObject {
    /** Waits at most the given milliseconds; true when the task has completed. */
    public abstract boolean waitForCompletion(int milliseconds);
}
