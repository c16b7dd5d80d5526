/*
 * Wraps the kernel audio system to apply the stored mute and volume preferences, play the kernel's
 * built-in sounds and files, and notify an optional callback after most playbacks. Volume is
 * handled as a percentage from 0 to 100 and mapped to the kernel's 0.0–1.0 float. The constructor
 * attaches an AudioEventListener, which release() detaches. playAttention is the one method that
 * never notifies the callback, and updateAttention notifies only when it actually plays.
 */
package com.rentatec.navigator_select.hmi;

import android.content.SharedPreferences;

import com.rentatec.navigator_select.util.sound.AudioEventListener;
import com.rentatec.nk.iface.NK_IAudioListener;
import com.rentatec.nk.iface.NK_IAudioSystem;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_Sound;

public class SoundPlayer {
	
	public interface SoundCallback {
		public void onSoundPlayed();
	}

	private final NK_INaviKernel kernel;
	private final SharedPreferences prefs;
	private final NK_IAudioSystem audioSystem;
	private final NK_IAudioListener audioListener;
	/**
	 * Percentage captured by saveAndMute, or read from the "volume" preference, that
	 * restoreSavedVolume reapplies; it is -1 when the preference is absent.
	 */
	private int savedVolume;
	private boolean wasWarning;
	private SoundCallback callback;
	private final boolean enabled;

	public SoundPlayer( NK_INaviKernel kernel, SharedPreferences prefs ) {
		this.kernel = kernel;
		this.prefs = prefs;
		audioSystem = kernel.getAudioSystem();
		// When muted, the current kernel volume is remembered and output is set to 0; otherwise a
		// stored "volume" of 0 or more is applied.
		boolean mute = isMuted();
		if( mute ) {
			saveAndMute();
		} else {
			savedVolume = this.prefs.getInt( "volume", -1 );
			if( 0 <= savedVolume ) {
				setVolume( savedVolume );
			}
		}
		audioListener = new AudioEventListener();
		audioSystem.attachListener( audioListener );
		wasWarning = false;
		enabled = true;
	}

	public void setCallback( SoundCallback callback ) {
		this.callback = callback;
	}

	public void release() {
		audioSystem.detachListener( audioListener );
	}

	public int getVolume() {
		// The result is truncated, so a kernel volume of 0.757 reports 75.
		return (int) ( audioSystem.getVolume() * 100f );
	}

	public void saveAndMute() {
		savedVolume = getVolume();
		setVolume( 0 );
	}

	public void adviseRoute() {
		boolean mute = prefs.getBoolean( "mute", false );
		// In mute mode the stored volume is applied before the request so that the spoken advice
		// is audible.
		if( mute ) {
			int volume = prefs.getInt( "volume", -1 );
			if( 0 <= volume ) {
				setVolume( volume );
			}
		}
		kernel.getRouteGuidance().requestAdvice();
		if( null != callback ) {
			callback.onSoundPlayed();
		}
	}

	public void playWatchSpeed() {
		audioSystem.playSound( NK_Sound.SOUND_WATCH_SPEED );
		if( null != callback ) {
			callback.onSoundPlayed();
		}
	}

	public void playAttention() {
		audioSystem.playSound( NK_Sound.SOUND_ATTENTION );
	}

	/**
	 * Any alert plays the sound. Without one, the sound plays only when watch changes from false
	 * to true: (watch=true, alert=false) after a false state plays once, repeating the call plays
	 * nothing, and true to false only updates wasWarning.
	 */
	public void updateAttention( boolean watch, boolean alert ) {
		if( alert && enabled ) {
			wasWarning = watch;
			audioSystem.playSound( NK_Sound.SOUND_ATTENTION );
			if( null != callback ) {
				callback.onSoundPlayed();
			}
		} else if( wasWarning != watch ) {
			if( watch || alert ) {
				if( enabled ) {
					audioSystem.playSound( NK_Sound.SOUND_ATTENTION );
					if( null != callback ) {
						callback.onSoundPlayed();
					}
				}
			}
			wasWarning = watch;
		}
	}

	public void playRecalculation() {
		audioSystem.playSound( NK_Sound.SOUND_TMC_RECALCULATION );
		if( null != callback ) {
			callback.onSoundPlayed();
		}
	}

	public void playTmcCheck() {
		audioSystem.playSound( NK_Sound.SOUND_TMC_CHECK_SCREEN );
		if( null != callback ) {
			callback.onSoundPlayed();
		}
	}

	/**
	 * Here the callback fires before playback, and the kernel's return value is passed through.
	 */
	public int playSound( String filename ) {
		if( null != callback ) {
			callback.onSoundPlayed();
		}
		return audioSystem.playSound( filename );
	}

	public void playVolumeChange( int direction ) {
		// A direction of 0 means louder; any other value means quieter.
		if( 0 == direction ) {
			audioSystem.playSound( NK_Sound.SOUND_LOUDER );
		} else {
			audioSystem.playSound( NK_Sound.SOUND_QUIETER );
		}
		if( null != callback ) {
			callback.onSoundPlayed();
		}
	}

	public void restoreSavedVolume() {
		setVolume( savedVolume );
	}

	public void setVolume( int value ) {
		// For example, 50 becomes 0.5f; the value is not clamped before it is passed on.
		audioSystem.setVolume( value * 1.0f / 100f );
	}

	boolean isMuted() {
		return prefs.getBoolean( "mute", false );
	}
	
}
