/*
 * Proxy for the kernel audio system: listeners, speaker lists per language, volume, and sound
 * playback. Each method packs its one argument, if it has one, into a new ArgumentList and queries
 * the Method with that method number. Results come back as booleans, a float, ints, or an array of
 * speaker infos.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IAudioListener;
import com.rentatec.nk.iface.NK_IAudioSystem;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISpeakerInfo;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_Sound;

public class AudioSystem extends ObjectBase implements NK_IAudioSystem
    {
    public static ResultFactory<AudioSystem> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_AUDIOSYSTEM.ordinal();
	}

    @Override
    public boolean attachListener(NK_IAudioListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	// The listener is sent as its client handle, which stays the same for the same instance, so
	// detaching the listener uses the handle it was attached under.
	arguments.add(listener);
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_IAudioListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return detachListener.query(this, arguments);
	}

    @Override
    public NK_IObjectArray<NK_ISpeakerInfo> getSpeakers(NK_Language language)
	{
	ArgumentList arguments = new ArgumentList();
	// The language is sent as its ordinal, or as -1 when it is null.
	arguments.add(language);
	return getSpeakers.query(this, arguments);
	}

    @Override
    public float getVolume()
	{
	return getVolume.query(this);
	}

    @Override
    public boolean setVolume(float volume)
	{
	ArgumentList arguments = new ArgumentList();
	// The volume is sent as its float bits.
	arguments.add(volume);
	return setVolume.query(this, arguments);
	}

    @Override
    public int playSound(NK_Sound sound)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(sound);
	// The two playSound overloads need separate method numbers, 5 for a sound and 6 for a file
	// name, because the kernel sees only the number.
	return playSoundSound.query(this, arguments);
	}

    @Override
    public int playSound(String file)
	{
	ArgumentList arguments = new ArgumentList();
	// A null file name is sent with a zero length.
	arguments.add(file);
	return playSoundString.query(this, arguments);
	}

    private static Method<Boolean> attachListener = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(1, BooleanFactory.factory);
    /**
     * SpeakerInfo.arrayFactory reads the array reply for getSpeakers.
     */
    private static Method<ObjectArray<NK_ISpeakerInfo>> getSpeakers = new Method<ObjectArray<NK_ISpeakerInfo>>(2, SpeakerInfo.arrayFactory);
    private static Method<Float> getVolume = new Method<Float>(3, FloatFactory.factory);
    private static Method<Boolean> setVolume = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Integer> playSoundSound = new Method<Integer>(5, IntegerFactory.factory);
    private static Method<Integer> playSoundString = new Method<Integer>(6, IntegerFactory.factory);

    private static class Factory extends ObjectFactory<AudioSystem>
	{
	@Override
	public AudioSystem create()
	    {
	    return new AudioSystem();
	    }
	}
    }
