package com.rentatec.nk.iface;

/** Common base of the listeners the application hands to the kernel. */
public interface NK_IListenerBase {
    public abstract boolean synchronize(int id);
}
