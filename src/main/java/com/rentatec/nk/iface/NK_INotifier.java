/*
 * Declares event processing: processEvent takes one event number and returns a boolean, while
 * processAllEvents takes no number.
 */
package com.rentatec.nk.iface;

public interface NK_INotifier extends NK_IObject {

    public abstract boolean processEvent(int eventNumber);

    public abstract void processAllEvents();
}
