package clo.brp.signal.wincd;

import javax.sound.sampled.AudioFormat;

/**
 * Instances come only from native open(), since the constructor is private. The frame fields are
 * read but never assigned in Java here.
 */
public class CDTrack
{
  public native static void init();
  public native static CDTrack open(int driveNum, int trackNum);

  private int mDriveNum = 0;
  private int mTrackNum = 0;
  private int mCDStartFrame = 0;
  private int mCDEndFrame = 0;
  private double mCDFramesPerSecond = 0;

  /*
   * The code that reads/writes these must be:
   *  - Little Endian (Intel) byte format
   *  - 16bit resolution 
   *  - Stereo (2 channels) 
   *  - 44.1kHz sampling
   *
   * 1 'frame' measure for our media playing and buffer-size purposes
   * represents 1 sample across all channels (1 left + 1 right sample is a 'frame')
   */
  private static AudioFormat mAudioFormat = null;

  private CDTrack()
  {
  }

  /**
   * Created on first use and then shared. 16-bit signed, stereo, 44.1 kHz, little-endian, with a
   * frame size of 4 bytes (2 channels x 2 bytes).
   */
  public static AudioFormat getAudioFormat()
  {
    if (mAudioFormat == null)
    {
      mAudioFormat = new AudioFormat(
        AudioFormat.Encoding.PCM_SIGNED,
        44100.0f,
        16, 
        2,
        4,
        44100.0f,
        false);
    }
    return mAudioFormat;
  }

  public native byte[] createWavHeader();

  public native byte[] read(int startFrame, int numFrames) throws CDException;

  public native int read(int startFrame, byte[] buffer, int offset, int numFrames) throws CDException;

  public int getCDStartFrame()
  {
    return mCDStartFrame;
  }

  public int getCDEndFrame()
  {
    return mCDEndFrame;
  }

  public double getCDFramesPerSecond()
  {
    return mCDFramesPerSecond;
  }

  /**
   * Length is the number of samples per channel in the track.
   */
  public long getLength()
  {
    final int CD_FREQUENCY = 44100;
    // Samples per channel for the track's CD-frame span. 750 frames at 75 frames per second gives
    // 10 s, which is 441000 samples.
    return (long) (((mCDEndFrame - mCDStartFrame)/mCDFramesPerSecond) * CD_FREQUENCY);
  }

  public static void main(String[] args) throws Exception
  {
    // The native library must be loaded before init() or open() are called.
    System.loadLibrary("CDJNILayer");
    init();
    CDTrack track = open(0, 0);
    System.out.println("startFrame: " + track.mCDStartFrame);
    System.out.println("endFrame: " + track.mCDEndFrame);
    System.out.println("num frames: " + track.getLength());
    System.out.println("time: " + (track.getLength() / 44100.0));
  }
}
