/*
 * Reads an audio file forward only. The constructor opens the file's stream, computes the frame
 * size in bytes and builds a sample converter from the stream's format. Reads decode from the
 * stream and advance readIndex by the frames they return. A forward seek skips bytes, and if skip
 * throws it falls back to reading and discarding them. A seek backwards or below zero is rejected.
 * After deactivate closes the stream, the index, seek and read methods throw
 * IllegalStateException.
 */
package audio.signal;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import clo.brp.media.AudioStream;
import clo.brp.media.AudioStreamFactory;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

class SequentialAudioFileReader extends SignalBuffer2 implements SequentialReader {
  private final AudioFileSource signal;

  /** Audio file input stream. */
  private AudioInputStream stream;

  /** Current read index. */
  private long readIndex;

  /** Number of bytes per frame. */
  private int frameSize;

  /** Reconstructs samples from frames read from the AudioInputStream. */
  private AudioStream sampleReader;

  /** Sample buffer used to implement readSamples(int, int[], float[][], int). 
    */
  private float[][] buffer;

  /** Indicates if this reader is currently active. */
  private boolean active;

  /** Buffer used for skipping data. */
  private byte[] skipBuffer;
  /**
   * This sets the length of each row of buffer and caps each pass of the channel-mapped read.
   */
  static final int READ_BUFFER_FRAMES = 1000;

  public SequentialAudioFileReader(AudioFileSource signal)
    throws FileNotFoundException, FileIoException,
           UnsupportedAudioFileTypeException {
    super(signal);
    this.signal = signal;

    skipBuffer = new byte[0];

    stream = AudioFiles.openAudioStream(AudioFileSource.getFile(signal));

    // If reading the format or creating the converter throws, the finally block closes the stream
    // before the exception propagates. On success the stream stays open for reads.
    boolean opened = false;
    try {
      AudioFormat format = stream.getFormat();
      frameSize = AudioFiles.getFrameSizeBytes(format);
      sampleReader = 
        AudioStreamFactory.createStream(format, AudioFileSource.getBufferMode(signal));
      opened = true;
    }
    finally {
      if (!opened) {
        try { stream.close(); }
        catch (IOException e) {
          System.err.println("audio input stream close failed: " + e.getMessage());
        }
      }
    }
    buffer = new float[getNumChannels()][READ_BUFFER_FRAMES];
    readIndex = 0;
    active = true;
  }

  public Signal getSignal() { return signal; }

  public long getReadIndex() {
    checkActive();
    return readIndex;
  }

  private void checkActive() {
    if (!active) {
      throw new IllegalStateException
        ("Attempt to use inactive signal reader.");
    }
  }

  public void setReadIndex(long readFrame) {
    checkActive();
    if (readFrame < 0) {
      throw new IllegalArgumentException
        ("Attempt to set read index of sequential signal reader to negative value.");
    }
    else if (readFrame < readIndex) {
      throw new IllegalArgumentException
        ("Attempt to decrement read index of sequential signal reader.");
    }
    else if (readFrame >= getSignalLength()) {
      // A seek at or past the end parks the index at the signal length without skipping any bytes.
      readIndex = getSignalLength();
    }
    else {
      // For example, moving from index 100 to 250 with 4-byte frames skips 150 frames, which is
      // 600 bytes. The index moves only if skipFrames returns normally; otherwise the error is
      // printed and the index is left where it was.
      long framesToSkip = readFrame - readIndex;
      try {
        skipFrames(framesToSkip);
        readIndex += framesToSkip;
      }
      catch (IOException e) {
        System.err.println("IOException setting read index: " + e.getMessage());
      }
    }
  }

  private void skipFrames(long frameCount) throws IOException {
    long bytesToSkip = frameCount * frameSize;
    long bytesSkipped = 0;
    while (bytesSkipped != bytesToSkip) {
      long bytesLeft = bytesToSkip - bytesSkipped;
      long skipCount = 0;
      try {
        // Mark the position so the stream can be reset if skip fails.
        stream.mark((int) bytesLeft);
        // skip may return fewer bytes than asked, so the loop repeats with what is left.
        skipCount = stream.skip(bytesLeft);
      }
      catch (IOException e) {
        // Fall back to skipping by reading the data.
        stream.reset();
        skipCount = skipByReading(bytesLeft);
      }
      // A pass that makes no progress raises IOException instead of looping forever.
      if (skipCount == 0) {
        throw new IOException("AudioInputStream.skip failed.");
      }
      bytesSkipped += skipCount;
    }
  }

  private long skipByReading(long bytesToSkip) throws IOException {
    // The discard buffer holds at most 1024 frames' worth of bytes, for example 4096 bytes with
    // 4-byte frames. It is reallocated only when too small.
    int bufferSize = (int) Math.min(bytesToSkip, 1024 * frameSize);
    if (skipBuffer.length < bufferSize) skipBuffer = new byte[bufferSize];
    long bytesSkipped = 0;
    while (bytesSkipped != bytesToSkip) {
      int bytesSkippedThisTime = 
        (int) Math.min(bytesToSkip - bytesSkipped, bufferSize);
      
      bytesSkippedThisTime = stream.read(skipBuffer, 0, bytesSkippedThisTime);
      // If the stream ends before enough bytes are discarded, an IOException is raised.
      if (bytesSkippedThisTime == -1) {
        throw new IOException("Unexpected end of stream in AudioFileSignal skip workaround.");
      }
      bytesSkipped += bytesSkippedThisTime;
    }
    return bytesSkipped;
  }  // ------------------------------------------------------ skipByReading

  public void incrementReadIndex(long incrAmount) {
    setReadIndex(readIndex + incrAmount);
  }

  public int getNumFramesAvailable() {
    return (int) (getSignalLength() - readIndex);
  }

  public int readSamples(int frameCount, float[][] samples, int start)
    throws InterruptedException {
    checkActive();
    int framesRead = 0;
    try {
      // An IOException is printed and counts as zero frames read.
      framesRead = sampleReader.readSamples(stream, frameCount, samples, start);
    }
    catch (IOException e) {
      System.err.println("Error reading audio input stream: " + 
                         e.getMessage());
    }
    readIndex += framesRead;
    return framesRead;
  }

  public int readSamples(int frameCount, int[] channels, float[][] samples, 
                         int start)
    throws InterruptedException {
    checkActive();
    int localStart = start;
    int framesRead = 0;
    int framesLeft = frameCount;
    
    while (framesLeft != 0) {
      // Frames are decoded at most 1000 at a time into buffer, so a request for 2500 runs as 1000,
      // 1000 and 500. Row i of samples receives channel channels[i].
      int framesToRead = Math.min(framesLeft, READ_BUFFER_FRAMES);
      try {
        framesToRead =
          sampleReader.readSamples(stream, framesToRead, buffer, 0);
      }
      catch (IOException e) {
        System.err.println("Error reading audio input stream: " +
                           e.getMessage());
        break;
      }
      // A decode that returns no frames ends the loop early, and the smaller total is returned.
      if (framesToRead == 0) break;
      for (int i = 0; i != channels.length; ++i) {
        System.arraycopy(buffer[channels[i]], 0, samples[i], localStart,
                         framesToRead);
      }
      localStart += framesToRead;
      framesRead += framesToRead;
      framesLeft -= framesToRead;
    }
    // The index advances once, by the total actually copied.
    readIndex += framesRead;
    return framesRead;
  }

  public boolean isActive() { return active; }

  public void deactivate() {
    try { stream.close(); }
    catch (IOException e) {
      System.err.println("audio input stream close failed: " + e.getMessage());
    }
    active = false;
  }

}
