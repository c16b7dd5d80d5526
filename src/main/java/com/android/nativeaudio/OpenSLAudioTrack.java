package com.android.nativeaudio;

import java.util.ArrayDeque;

/**
 * Java side of a native OpenSL ES player. Queue and play state are guarded by this instance's
 * monitor. The native methods are static and take no instance; only createEngine receives the
 * track.
 */
public class OpenSLAudioTrack
{

  static
  {
    // Runs at class load, so a missing library fails on first use of the class, before any track
    // exists.
    System.loadLibrary("native-audio-jni");
  }

  /**
   * Creates the OpenSL ES Engine. Returns false if it's not possible to create the player.
   */
  private static native boolean createEngine(OpenSLAudioTrack player, int sampleRateInHz, int channels, boolean isMonoChannelConfig, int bitDepth);

  /**
   * Plays the specified PCM buffer. Returns false if it's not possible to play it.
   */
  private static native boolean playPCM(byte[] data);

  /**
   * Shuts down the OpenSL ES engine.
   */
  private static native boolean shutdown();

  /**
   * Adjusts the OpenSL ES stream volume. Returns false if there's any problem.
   */
  private static native boolean adjustVolume(boolean isVolumeUp);

  /**
   * Mutes (requires true parameter) or unmutes (requires false parameter) the OpenSL ES stream. Returns false if
   * there's any problem.
   */
  private static native boolean mute(boolean mute);

  private static final String EXCEPTION_CREATE_ENGINE = "Exception creating OpenSLAudioTrack's native engine";

  private static final String EXCEPTION_PLAY_PCM = "Exception playing your PCM buffer";

  private static final String EXCEPTION_ADJUST_VOLUME = "Exception adjusting OpenSLAudioTrack's volume";

  private static final String EXCEPTION_MUTE = "Exception muting / unmuting OpenSLAudioTrack";

  private boolean isPaused = false;

  private ArrayDeque<byte[]> queue;

  /**
   * State flow: INVALID until initTrack succeeds, then STOPPED. play() moves to PLAYING. pause()
   * or an empty queue moves to PAUSED.
   */
  public static final int PLAYSTATE_INVALID = 0x0;

  public static final int PLAYSTATE_STOPPED = 0x1;

  public static final int PLAYSTATE_PAUSED = 0x2;

  public static final int PLAYSTATE_PLAYING = 0x3;

  private int mPlaystate = PLAYSTATE_INVALID;

  /**
   * Java-side counter kept in the range 0 to 5, starting at the top.
   */
  private int volume = 5;

  /**
   * Must succeed before write, play or playFinished, since the queue is created only after the
   * engine starts. On failure the state stays INVALID.
   */
  public void initTrack(int sampleRateInHz, int channels, ChannelConfig channelConfig, PcmEncoding pcmEncoding)
      throws AudioTrackException
  {
    if (!createEngine(this, sampleRateInHz, channels, channelConfig == ChannelConfig.CHANNEL_MONO,
        pcmEncoding.getBitDepth()))
    {
      throw new AudioTrackException(EXCEPTION_CREATE_ENGINE);
    }
    queue = new ArrayDeque<byte[]>();
    setPlayState(PLAYSTATE_STOPPED);
  }

  public void play() throws AudioTrackException
  {
    // Calling play() while already PLAYING does nothing, so a running chain is not fed a second
    // buffer.
    boolean start;
    synchronized (OpenSLAudioTrack.this)
    {
      start = PLAYSTATE_PLAYING != mPlaystate;
      if (start)
      {
        mPlaystate = PLAYSTATE_PLAYING;
      }
    }
    if (start)
    {
      executePlay();
    }
  }

  /**
   * Feeds at most one buffer per call. Playback continues only while playFinished keeps calling
   * back here. An empty queue switches to PAUSED, so the next play() restarts the chain.
   */
  private void executePlay() throws AudioTrackException
  {
    byte[] tmp = null;
    // The state check, the poll and the switch to PAUSED are locked together; playPCM runs
    // outside the lock.
    synchronized (OpenSLAudioTrack.this)
    {
      if (PLAYSTATE_PLAYING == mPlaystate)
      {
        tmp = queue.poll();
      }
      if (tmp == null)
      {
        mPlaystate = PLAYSTATE_PAUSED;
      }
    }
    if (tmp != null)
    {
      if (!playPCM(tmp))
      {
        throw new AudioTrackException(EXCEPTION_PLAY_PCM);
      }
    }
  }

  public void pause()
  {
    setPlayState(PLAYSTATE_PAUSED);
  }

  public boolean write(byte[] audioData, int sizeInBytes, int timestamp)
  {
    int len = sizeInBytes;
    byte[] tmpData = new byte[len];
    System.arraycopy(audioData, 0, tmpData, 0, len);
    synchronized (OpenSLAudioTrack.this)
    {
      return queue.add(tmpData);
    }
  }

  /**
   * Plays the next queued buffer once the current one has finished.
   */
  public final void playFinished() throws AudioTrackException
  {
    executePlay();
  }

  private void setPlayState(int mPlaystate)
  {
    synchronized (OpenSLAudioTrack.this)
    {
      this.mPlaystate = mPlaystate;
    }
  }

  public int getPlayState()
  {
    synchronized (OpenSLAudioTrack.this)
    {
      return mPlaystate;
    }
  }

  public void setVolume(boolean isVolumeUp) throws AudioTrackException
  {
    // The native adjustVolume call is always made, even when the counter is already at 0 or 5.
    if (isVolumeUp && volume < 5)
    {
      volume++;
    }
    else if (!isVolumeUp && volume > 0)
    {
      volume--;
    }
    if (!adjustVolume(isVolumeUp))
    {
      throw new AudioTrackException(EXCEPTION_ADJUST_VOLUME);
    }
  }

  public int getVolume()
  {
    return volume;
  }

  public void setMute(boolean mute) throws AudioTrackException
  {
    if (!OpenSLAudioTrack.mute(mute))
    {
      throw new AudioTrackException(EXCEPTION_MUTE);
    }
  }

  public void dispose()
  {
    OpenSLAudioTrack.shutdown();
  }

  /**
   * Non-static inner class, so each exception carries a reference to its track.
   */
  public class AudioTrackException extends Exception
  {
    public AudioTrackException(String message)
    {
      super(message);
    }
  }

  public enum PcmEncoding
  {
    PCM_ENCODING_8(8), PCM_ENCODING_16(16), PCM_ENCODING_20(20), PCM_ENCODING_24(24), PCM_ENCODING_28(28), PCM_ENCODING_32(
        32), PCM_ENCODING_64(64);

    private final int bitDepth;

    /**
     * This bit depth is what initTrack hands to createEngine.
     */
    PcmEncoding(int bitDepth)
    {
      this.bitDepth = bitDepth;
    }

    int getBitDepth()
    {
      return bitDepth;
    }
  }

  public enum ChannelConfig
  {
    CHANNEL_MONO, CHANNEL_STEREO
  }
}
