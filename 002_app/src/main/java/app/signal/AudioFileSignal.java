package app.signal;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileDataFormatException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.media.DecoderFactory;
import audio.media.PcmCodec;
import app.util.Extent;
import app.util.UnitType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/** Audio file signal.
    Provides read-only access to an audio file on disk. */
public class AudioFileSignal extends AbstractSignal {

  // *** Static methods.

  /** Create signal to represent the specified audio file.
      The signal's time axis offset is set to zero.
      @param file an audio file.
      @param forceFreq factor applied to the file's frame rate to give the
       signal sampling rate.
      @return the created signal
      @throws FileNotFoundException file does not exist
      @throws FileIoException a file I/O error occurred
      @throws UnsupportedAudioFileTypeException if the file is of an
       unsupported audio file type.
      @throws UnsupportedAudioFileDataFormatException if the file is in an
       unsupported data format. */
  protected static SignalDescriptor2 createSignal(
          File file, double forceFreq)
      throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException, UnsupportedAudioFileDataFormatException {

    // The format is read and its encoding checked before anything else, so an unsupported file
    // fails here before any axis or segment is built.
    AudioFileFormat fmt = AudioFiles.getFileFormat(file);
    AudioFiles.checkEncoding(fmt, file);
    AudioFormat audioFormat = fmt.getFormat();

    String name = file.getName();
    int numChannels = audioFormat.getChannels();
    // No sample quanta and no extra axes are given; the descriptor gets empty arrays rather than
    // null.
    int[] sampleQuanta = new int[0];
    // The length is counted in frames. It sets both the time axis sample count and the single file
    // segment.
    long length = AudioFiles.frameCount(file, fmt);
    // The sampling rate is the file's frame rate scaled by forceFreq. For example, 44100 Hz with
    // forceFreq 2 gives 88200 Hz.
    LinearScale timeAxis = createTimeAxis(
        audioFormat.getFrameRate()*forceFreq, length);
    SignalAxis[] extraAxes = new SignalAxis[0];
    LinearScale ampAxis = createAmplitudeAxis(fmt);
    // The whole file forms a single segment, covering frames 0 to length-1 of the signal.
    FileSegment[] files = createFileSegments(file, length, timeAxis);
    return new SignalDescriptor(name, numChannels, sampleQuanta,  length,
      timeAxis, extraAxes, ampAxis, files);
  }

  /** Create a time axis for an audio file signal.
      @param freq the sampling frequency in Hz. */
  private static LinearScale createTimeAxis(
      double freq, long length) {
    LinearScale axis = new LinearScale("Time");
    axis.setUnits(UnitType.SECOND);
    axis.setSampleCount(length);
    // The scale is seconds per sample. For example, 8000 Hz gives 1/8000 = 0.000125 s.
    axis.setScale(1/freq);
    axis.setOffset(0);
    return axis;
  }

  /** Create an amplitude axis for an audio file signal. */
  private static LinearScale createAmplitudeAxis(AudioFileFormat fmt) {
    LinearScale axis = new LinearScale("Amplitude");
    axis.setLowerBound(AudioFiles.getMinSampleValue(fmt));
    axis.setUpperBound(AudioFiles.getMaxSampleValue(fmt));
    return axis;
  }

  /** Create file segments for an audio file signal. */
  private static FileSegment[] createFileSegments(
      File file, long length, LinearScale xAxis) {
    // The extent starts at frame 0 and spans every frame in the file.
    Extent extent = new Extent(0, length);
    FileSegment seg = new FileSegment(file, extent);
    FileSegment[] files = {seg};
    return files;
  }


  // *** Member variables.

  /** Audio file. */
  private File file;

  /** Buffer size passed to the sample decoder. */
  private int bufferSize = 0;

  // *** Setup.

  /** Create an audio file signal.
      The signal's time axis has an offset of 0.
      @param file source audio file
      @param forceFreq factor applied to the file's frame rate to give the
       signal sampling rate.
      @param bufferSize buffer size passed to the sample decoder
      @throws FileNotFoundException file does not exist
      @throws FileIoException a file I/O error occurred
      @throws UnsupportedAudioFileTypeException if the file is of an
       unsupported audio file type.
      @throws UnsupportedAudioFileDataFormatException if the file is in an
       unsupported data format. */
  public AudioFileSignal(
          File file, double forceFreq, int bufferSize)
      throws FileNotFoundException, FileIoException,
      UnsupportedAudioFileTypeException, UnsupportedAudioFileDataFormatException {

    // The descriptor is built by a static method because nothing on this instance can be used
    // before super returns. readerClasses is static, so it is already set at this point.
    super(createSignal(file, forceFreq), readerClasses);
    this.file = file;
    this.bufferSize = bufferSize;
  }

  // *** Signal methods.

  /** Get the available extent. */
  public Extent getAvailableExtent() {
    // Every frame of the file is always available, from 0 to the signal length.
    return new Extent(0, getSignalLength());
  }

  /** Return an accessor for this signal.
      Sequential and random readers are supported. */
  public SignalAccessor getAccessor(Class type) {
    // Types are matched by exact class identity; any other class is rejected. A failure to
    // construct a reader is only printed, and the caller sees an unsupported access type.
    if ( type == SignalReader3.class ) {
      try {
        return new SequentialReader();
      } catch (Exception e) {
        System.err.println("Error creating sequential audio file reader: " + e.getMessage());
        throw new UnsupportedSignalAccessTypeException();
      }
    } else if ( type == SequentialSignalReader.class ) {
      try {
        return new RandomReader();
      } catch (Exception e) {
        System.err.println("Error creating random audio file reader: " + e.getMessage());
        throw new UnsupportedSignalAccessTypeException();
      }
    } else
      throw new UnsupportedSignalAccessTypeException();
  }

  /**
   * Random access built on a forward-only SequentialReader. Seeking backwards reopens the file
   * with a fresh sequential reader. Indices outside 0 to length-1 read as zeros.
   */
  private class RandomReader extends SignalDescriptor implements SequentialSignalReader {

    // *** Member variables.

    /** Signal. */
    private final AudioFileSignal signal = AudioFileSignal.this;

    /** Sequential reader. */
    private SequentialReader sequentialReader;

    /** Prospective read index. */
    private long readIndex;

    /** Active status. */
    private boolean active;


    // *** Setup.

    /** Create a random reader for an audio file signal.
        @throws <I>FileNotFoundException<I> if the file does not exist
        @throws <I>FileIoException<I> if a file I/O error occurred */
    public RandomReader()
        throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException {

      super(AudioFileSignal.this);

      // Creating a random reader opens the file straight away through its sequential reader.
      sequentialReader = new SequentialReader();

      readIndex = 0;
      active = true;
    }


    // *** SequentialSignalReader methods.

    public Signal getSignal() {
      return signal;
    }

    /** Get the signal's read index. */
    public long getReadIndex() {
      checkActive();
      return readIndex;
    }

    private void checkActive() {
      if ( !active )
        throw new IllegalStateException(
            "Attempt to use inactive signal reader.");
    }

    /** Set the signal's read index. */
    public void setReadIndex(long readIndex) {

      checkActive();

      // Leaving the index unchanged keeps the current sequential reader and its stream position.
      if (readIndex == this.readIndex) {
        return;
      }

      // Only position the sequential reader inside the signal.
      if (readIndex >= 0 && readIndex < getSignalLength()) {

        // A sequential reader cannot move backwards, so any decrease replaces it with a new one
        // starting at frame 0.
        if (sequentialReader == null || readIndex < this.readIndex) {
          // Reader can't handle a decrement, so create a new one.
          if (sequentialReader != null) {
            sequentialReader.deactivate();
            sequentialReader = null;
          }
          try {
            // The new reader belongs to the same outer signal and opens its own stream.
            sequentialReader = signal.new SequentialReader();
          } catch (Exception e) {
            throw new RuntimeException(
                "Couldn't create new sequential audio file reader.");
          }
        }

        // The sequential reader skips forward from its position to readIndex.
        sequentialReader.setReadIndex(readIndex);
      } else {
        // Outside the signal no file reader is kept. readSamples creates one lazily at frame 0,
        // which is where file data resumes after any leading zeros.
        if (sequentialReader != null) {
          sequentialReader.deactivate();
          sequentialReader = null;
        }
      }

      this.readIndex = readIndex;
    }


    // *** SignalReader methods.

    /** Read samples from the signal.
        @param sampleCount the number of samples to read
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the extent over which the signal was read.
        This method pads the extent read from the file with zeros as
        required out to <CODE>sampleCount</CODE>. */
    public Extent readSamples(int sampleCount, float[][] samples, int offset)
        throws SignalAccessException {

      checkActive();


      // Determine no. zeros to write at start and end.
      long start = -readIndex;
      // start counts the zeros written before frame 0, clamped to sampleCount. For example,
      // readIndex -3 with sampleCount 10 gives 3.
      if (start < 0)
        start = 0;
      else if (start > sampleCount)
        start = sampleCount;

      // end counts the zeros written past the last frame. For example, length 100, readIndex 95
      // and sampleCount 10 give 5.
      long end = readIndex + sampleCount - getSignalLength();
      if (end < 0)
        end = 0;
      else if (end > sampleCount)
        end = sampleCount;

      // start+end never exceeds sampleCount. When both are positive their sum is sampleCount minus
      // the signal length.
      int numZeros = (int) (start+end);
      int numSamplesRead = sampleCount - numZeros;


      // Fill buffer with data.
      int i = offset;

      if (start != 0) {
        clearSamples(samples, i, (int) start);
        i += start;
      }

      if (numSamplesRead != 0) {

        // Whenever a sequential reader exists it sits at readIndex, or at 0 once the leading zeros
        // are skipped. So the file frames land right after the padding.
        if ( sequentialReader == null ) {
          try {
            sequentialReader = signal.new SequentialReader();
          } catch (Exception e) {
            throw new SignalAccessException(
                "Sequential audio file reader creation failed.");
          }
        }

        try {
          if (sequentialReader.readSamples(numSamplesRead, samples, i) != numSamplesRead)
            throw new SignalAccessException("Error reading audio input stream.");
          i += numSamplesRead;
        } catch (InterruptedException e) {
          throw new SignalAccessException("Unexpected thread interrupt.");
        }
      }

      if (end != 0) {
        clearSamples(samples, i, (int) end);
        i += end;
      }


      // Return extent read from file.
      Extent extent = new Extent(readIndex, numZeros + numSamplesRead);


      // Increment read index.
      readIndex += numZeros + numSamplesRead;

      // Release the sequential reader once the end of the signal is reached.
      if (readIndex >= getSignalLength() && sequentialReader != null) {
        // Releasing the reader at the end closes the file stream. A later read inside the signal
        // reopens it.
        sequentialReader.deactivate();
        sequentialReader = null;
      }

      return extent;
    }

    /**
     * Offsets here are plain frame indices. Every row of samples is zeroed over offset to
     * offset+length-1.
     */
    private void clearSamples(float[][] samples, int offset, int length) {
      int start = offset;
      int end = start + length;
      for (int i = 0; i != samples.length; i++)
        Arrays.fill(samples[i], start, end, 0);
    }

    /** Read samples from the signal.
        @param readIndex first frame to read
        @param sampleCount the number of samples to read
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the extent over which the signal was read.
        This method is equivalent to calling
        <CODE>{@link #setReadIndex setReadIndex}(readIndex)</CODE> followed by
        <CODE>{@link #readSamples(int,float[][],int) readSamples}
        (sampleCount, samples, offset)</CODE>.
        <P>This method pads the extent read from the file with zeros as
        required out to <CODE>sampleCount</CODE>. */
    public Extent readSamples(long readIndex, int sampleCount,
        float[][] samples, int offset) throws SignalAccessException {

      this.setReadIndex(readIndex);

      return readSamples(sampleCount, samples, offset);
    }

    /** Read samples from the signal.
        @param sampleCount the number of samples to read
        @param channels channels to read from signal
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the extent over which the signal was read.
        This method pads the extent read from the file with zeros as
        required out to <CODE>sampleCount</CODE>. */
    public Extent readSamples(
        int sampleCount, int[] channels, float[][] samples, int offset)
        throws SignalAccessException {

      // This uses the same padding and reader rules as readSamples(int,float[][],int), but reads
      // only the listed channels.
      checkActive();


      // Determine no. zeros to write at start and end.
      long start = -readIndex;
      if (start < 0)
        start = 0;
      else if (start > sampleCount)
        start = sampleCount;

      long end = readIndex + sampleCount - getSignalLength();
      if (end < 0)
        end = 0;
      else if (end > sampleCount)
        end = sampleCount;

      int numZeros = (int) (start+end);
      int numSamplesRead = sampleCount - numZeros;


      // Fill buffer with data.
      int i = offset;

      if (start != 0) {
        clearSamples(samples, i, (int) start);
        i += start;
      }

      if (numSamplesRead != 0) {

        if ( sequentialReader == null ) {
          try {
            sequentialReader = signal.new SequentialReader();
          } catch (Exception e) {
            throw new SignalAccessException(
                "Sequential audio file reader creation failed.");
          }
        }

        try {
          if (sequentialReader.readSamples(numSamplesRead, channels, samples, i) != numSamplesRead)
            throw new SignalAccessException("Error reading audio input stream.");
          i += numSamplesRead;
        } catch (InterruptedException e) {
          throw new SignalAccessException("Unexpected thread interrupt.");
        }
      }

      if (end != 0) {
        clearSamples(samples, i, (int) end);
        i += end;
      }


      // Return extent read from file.
      Extent extent = new Extent(readIndex, numZeros + numSamplesRead);


      // Increment read index.
      readIndex += numZeros + numSamplesRead;

      // Release the sequential reader once the end of the signal is reached.
      if (readIndex >= getSignalLength() && sequentialReader != null) {
        sequentialReader.deactivate();
        sequentialReader = null;
      }

      return extent;
    }

    /** Read samples from the signal.
        @param readIndex first frame to read
        @param sampleCount the number of samples to read
        @param channels channels to read from signal
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the extent over which the signal was read.
        This method is equivalent to calling
        <CODE>{@link #setReadIndex setReadIndex}(readIndex)</CODE> followed by
        <CODE>{@link #readSamples(int,int[],float[][],int)
        readSamples}(sampleCount, channels, samples, offset)</CODE>.
        <P>This method pads the extent read from the file with zeros as
        required out to <CODE>sampleCount</CODE>. */
    public Extent readSamples(
        long readIndex, int sampleCount, int[] channels, float[][] samples,
        int offset)
        throws SignalAccessException {

      this.setReadIndex(readIndex);

      return readSamples(sampleCount, channels, samples, offset);
    }

    /** Return active status. */
    public boolean isActive() {
      return active;
    }

    /** Deactivate this reader.
        Deactivating a reader allows it to free any resources it no longer
        needs. The reader is no longer usable after being deactivated. */
    public void deactivate() {

      // The file stream is closed through the sequential reader. Calling this again is harmless
      // because the reader is set to null.
      if (sequentialReader != null) {
        sequentialReader.deactivate();
        sequentialReader = null;
      }

      active = false;
    }
  }

  /**
   * A forward-only reader over one AudioInputStream of the file. Each instance opens its own
   * stream, and only deactivate closes it.
   */
  private class SequentialReader extends SignalDescriptor implements SignalReader3 {

    // *** Member variables.

    /** Signal. */
    private final AudioFileSignal signal = AudioFileSignal.this;

    /** Audio input stream. */
    private AudioInputStream stream;

    /** Audio input stream frame size. */
    private int frameSize;

    /** Decoder. */
    private PcmCodec decoder;

    /** Sample buffer. */
    private float[][] buffer;

    /** Read index. */
    private long readIndex;

    /** Active status. */
    private boolean active;

    /** Buffer for skipping. */
    private byte[] skipBuffer;

    // *** Setup.

    /** Create a sequential signal reader for an audio file signal. */
    public SequentialReader()
        throws FileNotFoundException, FileIoException,
        UnsupportedAudioFileTypeException {

      super(AudioFileSignal.this);

      // The skip buffer starts empty and only grows when skipping has to fall back to reading.
      skipBuffer = new byte[0];

      // The stream is opened here and stays open until deactivate.
      stream = AudioFiles.openAudioStream(file);
      AudioFormat audioFormat = stream.getFormat();
      frameSize = AudioFiles.frameSizeBytes(audioFormat);
      decoder = DecoderFactory.createDecoder(audioFormat, bufferSize);
      // The buffer holds 1000 frames per channel. It must not be smaller than the block size used
      // by the channel-subset read.
      buffer = new float[getNumChannels()][1000];

      readIndex = 0;
      active = true;
    }


    // *** SignalReader methods.

    public Signal getSignal() {
      return signal;
    }

    /** Get the signal's read index.
        @return the signal's read index. */
    public long getReadIndex() {
      checkActive();
      return readIndex;
    }

    private void checkActive() {
      if ( !active )
        throw new IllegalStateException(
            "Attempt to use inactive signal reader.");
    }

    /** Set the signal's read index.
        If <CODE>readIndex</CODE> is greater than or equal to the signal
        length, the read index is set to the signal length. */
    public void setReadIndex(long readIndex) {

      checkActive();

      // The checks run in order: negative values and decrements are rejected before any index past
      // the end is clamped to the signal length.
      if (readIndex < 0) {
        throw new IllegalArgumentException(
            "Attempt to set read index of sequential signal reader to "
            + "negative value.");
      } else if (readIndex < this.readIndex) {
        throw new IllegalArgumentException(
            "Attempt to decrement read index of sequential signal reader.");
      } else if (readIndex >= getSignalLength()) {
        // Seek to end.
        this.readIndex = getSignalLength();
        return;
      }

      long skipLen = readIndex - this.readIndex;

      try {
        // An I/O failure while skipping closes this reader and is thrown, and the read index does
        // not advance.
        skipFrames(skipLen);
      } catch (IOException e) {
        deactivate();
        throw new RuntimeException(
            "IOException setting read index: " + e.getMessage());
      }

      this.readIndex += skipLen;
    }

    private void skipFrames(long frameCount)
        throws IOException {

      // Frames are converted to bytes. For example, 100 frames of 4 bytes each give 400 bytes.
      long byteCount = frameCount*frameSize;
      long skipped = 0;
      long currSkipped;
      // skip may return fewer bytes than asked, so it is repeated until the whole byte count is
      // consumed.
      while (skipped != byteCount) {
        long remaining = byteCount - skipped;
        try {
          // Mark so the stream can be reset if skipping fails.
          stream.mark((int) remaining);
          currSkipped = stream.skip(remaining);
        } catch (IOException e) {
          // Fall back to skipping by reading.
          stream.reset();
          currSkipped = skipByReading(remaining);
        }

        // Zero progress is treated as a failure; otherwise the loop would never end.
        if (currSkipped == 0)
          throw new IOException("AudioInputStream.skip failed.");
        skipped += currSkipped;
      }
    }

    /** Skip bytes by reading them into the skip buffer. */
    private long skipByReading(long skipSize)
        throws IOException {

      // Create buffer if needed.
      int bufferSize = (int) Math.min(skipSize, 1024 * frameSize);
      // The skip buffer holds at most 1024 frames' worth of bytes and is reused. It is only
      // reallocated when a larger size is needed, for example 4096 bytes at 4 bytes per frame.
      if (skipBuffer.length < bufferSize)
        skipBuffer = new byte[bufferSize];

      // Skip.
      long skipped = 0;
      int currReadSize;
      while (skipped != skipSize) {
        currReadSize = (int) Math.min(skipSize-skipped, bufferSize);
        int currSkipped = stream.read(skipBuffer, 0, currReadSize);
        // read may return less than requested; the loop keeps going until skipSize is reached. End
        // of stream is an error here.
        if (currSkipped == -1)
          throw new IOException("Unexpected end of stream in "
              + "AudioFileSignal skip workaround.");
        skipped += currSkipped;
      }
      return skipped;
    }

    /** Increment read index. */
    public void incrementReadIndex(long readIncr) {
      // Going through setReadIndex rejects negative increments and clamps at the signal length.
      setReadIndex(readIndex+readIncr);
    }

    /** Get number of frames available for reading.
        Returns the difference between the signal length and the current read
        position. */
    public int getNumFramesAvailable() {
      // The result is the count of frames left from the read index to the end of the signal.
      return (int) (getSignalLength() - readIndex);
    }

    /** Read samples from the signal.
        @param sampleCount the number of samples to read
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the number of samples read; may be less than
        <CODE>sampleCount</CODE> if there are not enough samples in the
        signal */
    public int readSamples(int sampleCount, float[][] samples, int offset)
        throws InterruptedException {

      checkActive();

      int numRead = 0;

      try {
          // On an I/O error the failure is printed and the read counts as zero frames.
          numRead = decoder.readSamples(stream, sampleCount, samples, offset);
      } catch (IOException e) {
          System.err.println(
              "Error reading audio input stream: " + e.getMessage());
      }

      // The index advances only by the frames actually decoded.
      readIndex += numRead;

      return numRead;
    }

    /** Read samples from the signal.
        @param sampleCount the number of samples to read
        @param channels channels to read from signal
        @param samples the destination buffer of samples
        @param offset write signal samples to <CODE>samples</CODE> starting at
        <CODE>offset</CODE>
        @return the number of samples read; may be less than
        <CODE>sampleCount</CODE> if there are not enough samples in the
        signal */
    public int readSamples(
        int sampleCount, int[] channels, float[][] samples, int offset)
        throws InterruptedException {

      checkActive();

      // Read sample data in blocks through the sample buffer.
      int index = offset;
      int numRead = 0;

      // The decoder fills every channel of the 1000-frame buffer. Output row c then takes file
      // channel channels[c], one block at a time.
      while (numRead != sampleCount) {

        int bufferTo = Math.min(sampleCount-numRead, 1000);
        int currNumRead = 0;
        try {
          currNumRead = decoder.readSamples(stream, bufferTo, buffer, 0);
        } catch (IOException e) {
          System.err.println(
              "Error reading audio input stream: " + e.getMessage());
          // After an I/O error only the frames read so far are counted and returned.
          break;
        }

        // Stop at end of stream.
        if (currNumRead == 0)
          break;

        // Copy subset of channels to output.
        for (int c = 0; c != channels.length; c++)
          System.arraycopy(buffer[channels[c]], 0, samples[c], index,
              currNumRead);

        numRead += currNumRead;
        index += currNumRead;

      }


      // Return actual no. frames read.
      readIndex += numRead;

      return numRead;
    }

    /** Return active status. */
    public boolean isActive() {
      return active;
    }

    /** Deactivate this reader.
        Deactivating a reader allows it to free any resources it no longer
        needs. The reader is no longer usable after being deactivated. */
    public void deactivate() {
      try {
        // The reader is marked inactive even when close fails.
        stream.close();
      } catch (IOException e) {
        System.err.println(
            "audio input stream close failed: " + e.getMessage());
      }
      active = false;
    }
  }

  /**
   * These are the access types handed to the base class. They must match the types getAccessor
   * accepts.
   */
  protected static Class[] readerClasses = {
    SignalReader3.class,
    SequentialSignalReader.class,
  };

}
