package com.rentatec.navigator_select.util.sound;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatec.nk.iface.NK_IAudioSystem;

/**
 * Applies the stored sound settings to the kernel's audio system: "mute" silences it, otherwise
 * the stored "volume" (percent, -1 when none is stored) is set. SoundPlayer keeps the same keys.
 */
public class SoundSettings {

    public static void apply(NK_IAudioSystem audioSystem, SharedPreferences preferences, Context context) {
        if (audioSystem == null) {
            return;
        }
        if (preferences.getBoolean("mute", false)) {
            audioSystem.setVolume(0f);
        } else {
            int volume = preferences.getInt("volume", -1);
            if (volume >= 0) {
                audioSystem.setVolume(volume / 100f);
            }
        }
    }
}
