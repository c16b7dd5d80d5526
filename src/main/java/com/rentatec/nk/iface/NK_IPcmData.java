/*
 * Exposes one block of audio samples: the raw bytes plus bits per sample, sample count, sample
 * rate and an int identifier.
 */
package com.rentatec.nk.iface;

public interface NK_IPcmData extends NK_IObject {

    public abstract int getBitsPerSample();

    public abstract byte[] getData();

    public abstract int getIdentifier();

    public abstract int getSampleCount();

    public abstract int getSampleRate();
}
