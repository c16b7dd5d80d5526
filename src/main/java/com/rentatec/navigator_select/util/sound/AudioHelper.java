/*
 * Static helpers around AudioManager for audio focus and for volume changes. The focus calls pass
 * a null listener and accept a null manager. Volume changes pick the stream from the app's
 * Bluetooth state and music playback, then play a key click.
 */
package com.rentatec.navigator_select.util.sound;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.rentatec.navigator_select.hmi.NaviApp;

public class AudioHelper {

    public static int requestFocus(AudioManager audioManager, int stream, int durationHint) {
        // Reports AUDIOFOCUS_REQUEST_FAILED without a manager, so callers can treat a missing
        // service like a refused request.
        return (null == audioManager) ? AudioManager.AUDIOFOCUS_REQUEST_FAILED
                : audioManager.requestAudioFocus(null, stream, durationHint);
    }

    public static void abandonFocus(AudioManager audioManager) {
        if (null != audioManager) {
            audioManager.abandonAudioFocus(null);
        }
    }
    
    /**
     * true lowers and false raises the volume, always with the show-UI flag. A SecurityException,
     * which Android M and later can throw for volume changes while Do Not Disturb limits them,
     * opens the notification policy access settings when that access is not yet granted.
     */
    public static void adjustVolume(NaviApp aNaviApp, AudioManager audioManager, boolean direction) {
        
        try {
            adjustVolumeStream(aNaviApp, audioManager, direction, true);
        } catch (SecurityException e) {
            NotificationManager notificationManager = (NotificationManager)aNaviApp.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    aNaviApp.startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
            }
        }
    }
    
    public static void adjustVolumeStream(NaviApp aNaviApp, AudioManager audioManager, boolean direction, boolean globalVolume) {
        // Note the inverted mapping: direction true means lower. globalVolume false keeps the
        // change silent, without UI.
        final int directionInt = direction ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
        final int flag = globalVolume ? AudioManager.FLAG_SHOW_UI : AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;

        // An active SCO link takes precedence over Bluetooth output, which takes precedence over
        // the local streams. Music volume changes only while music plays and a SoundOutputManager
        // instance exists and reports inactive; otherwise the system stream changes.
        if (aNaviApp.isBluetoothScoActive()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, directionInt, flag);
        } else if (aNaviApp.isBtOutputEnabled()) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, directionInt, flag);
        } else {
            if (audioManager.isMusicActive() &&
                    SoundOutputManager.getInstance() != null && !SoundOutputManager.getInstance().isActive()) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, directionInt, flag);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, directionInt, flag);
            }
        }
        
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
    
}
