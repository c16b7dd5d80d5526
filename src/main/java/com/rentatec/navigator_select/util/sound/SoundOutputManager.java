package com.rentatec.navigator_select.util.sound;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes the voice output to the phone speaker or to a Bluetooth headset (setting "bt_output").
 * It exists while the Bluetooth output is running.
 */
public class SoundOutputManager {

    private static SoundOutputManager instance;

    private final AudioManager audioManager;

    private SoundOutputManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized SoundOutputManager getInstance() {
        return instance;
    }

    public static synchronized SoundOutputManager start(Context context) {
        if (instance == null) {
            instance = new SoundOutputManager(context.getApplicationContext());
        }
        instance.audioManager.startBluetoothSco();
        instance.audioManager.setBluetoothScoOn(true);
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /** Back to the phone speaker. */
    public void reset() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /** Whether the voice output currently goes to the Bluetooth headset. */
    public boolean isActive() {
        return audioManager.isBluetoothScoOn();
    }
}
