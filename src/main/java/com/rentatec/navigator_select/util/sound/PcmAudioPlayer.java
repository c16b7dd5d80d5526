/*
 * Plays 16-bit mono PCM at the sample rate of the given data through either an Android AudioTrack
 * or an OpenSLAudioTrack. The choice comes once from the app's useNativeSoundApi setting in the
 * constructor, and every playback method branches on it, so only one of the two tracks is created.
 * The stream type is voice call when Bluetooth output is enabled and system otherwise. After
 * construction, callers write PCM bytes and drive playback with play, pause and stop.
 */
package com.rentatec.navigator_select.util.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.android.nativeaudio.OpenSLAudioTrack;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_IPcmData;

public class PcmAudioPlayer {
    private boolean useNativeApi;
    private AudioTrack audioTrack;
    private OpenSLAudioTrack nativeTrack;
    private NaviApp app;
    /**
     * -1 marks the stream type as not yet chosen; getStreamType replaces it on the first call.
     */
    private int streamType = -1;

    public PcmAudioPlayer(NaviApp naviApp, NK_IPcmData pcmData) {
        this.app = naviApp;
        this.useNativeApi = this.app.useNativeSoundApi();
        Log.d(getClass().getSimpleName(), "** Use native sound API: " + useNativeApi);

        initTrack(pcmData);
    }

    private void initTrack(NK_IPcmData pcmData) {
        // The stream type is fixed on first use, so later changes to the Bluetooth output setting do not
        // affect this player.
        streamType = getStreamType();

        if (!useNativeApi) {
            // The smallest buffer the platform allows for this rate, mono and 16-bit is used as
            // the track buffer, which keeps latency low; in stream mode, write then blocks until
            // its data fits.
            int minBufferSize =
                    AudioTrack.getMinBufferSize(
                            pcmData.getSampleRate(),
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
            audioTrack =
                    new AudioTrack(
                            streamType,
                            pcmData.getSampleRate(),
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize,
                            AudioTrack.MODE_STREAM);
        } else {
            nativeTrack = new OpenSLAudioTrack();
            try {
                nativeTrack.initTrack(
                        streamType,
                        pcmData.getSampleRate(),
                        OpenSLAudioTrack.ChannelConfig.CHANNEL_MONO,
                        OpenSLAudioTrack.PcmEncoding.PCM_ENCODING_16);
            } catch (OpenSLAudioTrack.AudioTrackException e) {
                e.printStackTrace();
                // The failure becomes an unchecked exception, so construction fails instead of
                // leaving a player without a usable track.
                throw new IllegalStateException("Native audio track initialization failed", e);
            }
        }
    }

    /**
     * Returns the same cached value the track was built with, once one exists.
     */
    public int getStreamType() {
        if (streamType == -1) {
            if (app.isBtOutputEnabled()) {
                streamType = AudioManager.STREAM_VOICE_CALL;
            } else {
                streamType = AudioManager.STREAM_SYSTEM;
            }
        }
        return streamType;
    }

    public void write(byte[] raw, int audioOffset, int audioSize) {
        if (useNativeApi) {
            nativeTrack.write(raw, audioOffset, audioSize);
        } else {
            audioTrack.write(raw, audioOffset, audioSize);
        }
    }

    /**
     * Native play errors are only printed, so the call returns normally even if playback did not
     * start.
     */
    public void play() {
        if (useNativeApi) {
            try {
                nativeTrack.play();
            } catch (OpenSLAudioTrack.AudioTrackException e) {
                e.printStackTrace();
            }
        } else {
            audioTrack.play();
        }
    }

    public void pause() {
        if (useNativeApi) {
            nativeTrack.pause();
        } else {
            audioTrack.pause();
        }
    }

    public boolean isPlaying() {
        if (useNativeApi) {
            // The native state is compared with AudioTrack's PLAYSTATE_PLAYING, which relies on
            // OpenSLAudioTrack reporting the same code for playing.
            return nativeTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        } else {
            return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        }
    }

    /**
     * On the native path the track is only paused and kept. The AudioTrack path stops it, releases
     * it and sets it to null, so a repeated stop does nothing there.
     */
    public void stop() {
        if (useNativeApi && nativeTrack != null) {
            nativeTrack.pause();
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
