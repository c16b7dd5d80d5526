/*
 * Saves and loads state through streams. The user profile, the navigation state and single targets
 * each have a store method that writes to an NK_IOutputStream and a restore method that reads from
 * an NK_IInputStream. setRestoreMotoSettings passes NK_Moto settings separately.
 */
package com.rentatec.nk.iface;

public interface NK_ISerializer extends NK_IObject {

    public abstract boolean storeUserProfile(NK_IOutputStream outputstream);

    public abstract boolean restoreUserProfile(NK_IInputStream inputstream);

    public abstract boolean storeNavigationState(NK_IOutputStream outputstream);

    public abstract boolean restoreNavigationState(NK_IInputStream inputstream);

    public abstract boolean setRestoreMotoSettings(NK_Moto motosettings);

    public abstract boolean storeTarget(NK_ITarget target, NK_IOutputStream outputstream);

    public abstract NK_ITarget restoreTarget(NK_IInputStream inputstream);
}
