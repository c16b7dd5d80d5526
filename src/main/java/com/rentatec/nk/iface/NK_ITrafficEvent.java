/*
 * Carries one traffic event as a single description string.
 */
package com.rentatec.nk.iface;

public interface NK_ITrafficEvent extends NK_IObject {

    public abstract String getDescription();
}
