/*
 * Gives a speaker's name and whether it is synthesized.
 */
package com.rentatec.nk.iface;

public interface NK_ISpeakerInfo extends NK_IObject {
    public abstract String getName();

    public abstract boolean synthesized();
}
