/*
 * Kernel audio output: listeners attach or detach, volume is read or set (SoundSettings passes
 * percent / 100, so 75 becomes 0.75), and sounds play.
 */
package com.rentatec.nk.iface;

public interface NK_IAudioSystem extends NK_IObject {
    public abstract boolean attachListener(NK_IAudioListener listener);

    public abstract boolean detachListener(NK_IAudioListener listener);

    public abstract NK_IObjectArray<NK_ISpeakerInfo> getSpeakers(NK_Language language);

    public abstract float getVolume();

    public abstract boolean setVolume(float volume);

    public abstract int playSound(NK_Sound sound);

    public abstract int playSound(String file);
}
