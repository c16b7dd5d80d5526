package com.rentatec.navigator_select.util.sound;

import com.rentatec.nk.iface.NK_IAudioListener;

/**
 * The listener that SoundPlayer attaches to the kernel's audio system while it plays.
 */
public class AudioEventListener implements NK_IAudioListener {

    @Override
    public boolean synchronize(int id) {
        return false;
    }
}
