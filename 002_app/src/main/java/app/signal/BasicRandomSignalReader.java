package app.signal;

import app.util.Extent;
import app.util.TextFormat;

import java.util.Arrays;

/** Basic random access signal reader.
    Implements the SequentialSignalReader interface using the SignalReader3 interface.
    <P>Seeking backwards results in a new sequential reader being created.
    <P>Samples outside the signal's available extent are written as zeros
    and are excluded from the returned extent.
    <P>It is safe to call {@link #deactivate} multiple times. */
public class BasicRandomSignalReader extends SignalDescriptor
    implements SequentialSignalReader {

  // *** Member data.

  /** Signal to read. */
  private Signal signal;

  /** Sequential signal reader. */
  private SignalReader3 sequentialReader;

  /** Read index. */
  private long readIndex;

  /** Active status. */
  private boolean active;

  // *** Setup.

  /** Create a basic random access signal reader for the specified
      application signal. */
  public BasicRandomSignalReader(Signal signal) {

    super(signal);

    this.signal = signal;
    
    readIndex = 0;
    active = true;
  }

  // *** Implementation methods.

  /** Return a new sequential reader for the signal. */
  private SignalReader3 getSequentialReader() {

    // Every call asks the signal for a new sequential accessor.
    return
        (SignalReader3)
        signal.getAccessor(SignalReader3.class);
  }


  // *** SequentialSignalReader methods, implementation.

  /** Get the signal. */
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
      throw new IllegalStateException("Attempt to use inactive signal reader.");
  }

  /** Set the signal's read index. */
  public void setReadIndex(long readIndex) {
    checkActive();
    // The index is only recorded; any value is accepted, including negative ones. No reader moves
    // until the next read.
    this.readIndex = readIndex;
  }

  /** Read samples from the signal.
      @param sampleCount the number of samples to read
      @param samples the destination buffer of samples
      @param offset write signal samples to <CODE>samples</CODE> starting at
       <CODE>offset</CODE>
      @return the extent over which the signal was read. */
  public Extent readSamples(int sampleCount, float[][] samples, int offset)
      throws SignalAccessException {
    // A null channel list means all channels are read through the plain readSamples of the
    // sequential reader.
    return readSamples(sampleCount, null, samples, offset);
  }

  /** Read samples from the signal.
      @param readIndex first frame to read
      @param sampleCount the number of samples to read
      @param samples the destination buffer of samples
      @param offset write signal samples to <CODE>samples</CODE> starting at
       <CODE>offset</CODE>
      @return the extent over which the signal was read. */
  public Extent readSamples(long readIndex, int sampleCount, float[][] samples,
      int offset) throws SignalAccessException {

    setReadIndex(readIndex);
    return readSamples(sampleCount, null, samples, offset);
  }

  /** Read samples from the signal.
      @param sampleCount the number of samples to read
      @param channels channels to read from signal, 0.<I>N</I>-1
      @param samples the destination buffer of samples
      @param offset write signal samples to <CODE>samples</CODE> starting at
       <CODE>offset</CODE>
      @return the extent over which the signal was read. */
  public Extent readSamples(int sampleCount, int[] channels, float[][] samples,
      int offset) throws SignalAccessException {

    checkActive();


    // Determine no. padded zeros at start and end.
    long start = sampleCount;
    long end = 0;

    Extent avail = signal.getAvailableExtent();
    if ( !avail.isEmpty() ) {
      long signalStart = avail.getStart();
      long signalEnd = avail.getEnd();

      // For example, an available extent 10 to 19 with readIndex 5 and sampleCount 20 gives 5
      // leading zeros, 10 read and 5 trailing.
      start = signalStart - readIndex;
      if (start < 0)
        start = 0;
      else if (start > sampleCount)
        start = sampleCount;

      // getEnd is the last available frame, which is why one is added to reach the exclusive end.
      end = readIndex + sampleCount - (signalEnd+1);
      if (end < 0)
        end = 0;
      else if (end > sampleCount)
        end = sampleCount;
    }

    int numZeros = (int) (start+end);
    int numSamplesRead = sampleCount - numZeros;


    int i = offset;


    // Write zero-filled samples to start of buffer.
    if (start != 0) {
      clearSamples(samples, i, (int) start);
      i += start;
    }


    // Read samples from the underlying signal.
    if (numSamplesRead != 0) {

      // Sequential readers only move forward, so a request behind the current reader position
      // needs a new reader.
      if ( sequentialReader == null || readIndex < sequentialReader.getReadIndex() ) {
        closeSequentialReader();
        try {
          sequentialReader = getSequentialReader();
        } catch (Exception e) {
          throw new SignalAccessException("Sequential audio file reader creation failed.");
        }
      }

      try {
        // Reading starts at the first frame inside the available extent, not at readIndex.
        sequentialReader.setReadIndex(readIndex + start);
        if (channels == null)
          sequentialReader.readSamples(numSamplesRead, samples, i);
        else
          sequentialReader.readSamples(numSamplesRead, channels, samples, i);
        i += numSamplesRead;
      } catch (InterruptedException e) {
        throw new SignalAccessException("Unexpected thread interrupt.");
      }
    }


    // Write zero-filled samples to end of buffer.
    if (end != 0) {
      clearSamples(samples, i, (int) end);
      i += end;
    }


    // Return extent read from signal.
    Extent extent = new Extent(readIndex + start, numSamplesRead);


    // Increment read index.
    readIndex += sampleCount;

    return extent;
  }

  /** Read samples from the signal.
      @param readIndex first frame to read
      @param sampleCount the number of samples to read
      @param channels channels to read from signal, 0.<I>N</I>-1
      @param samples the destination buffer of samples
      @param offset write signal samples to <CODE>samples</CODE> starting at
       <CODE>offset</CODE>
      @return the extent over which the signal was read. */
  public Extent readSamples(
      long readIndex, int sampleCount, int[] channels, float[][] samples,
      int offset)
      throws SignalAccessException {

    setReadIndex(readIndex);
    return readSamples(sampleCount, channels, samples, offset);
  }

  private void clearSamples(
      float[][] samples, int frameStart, int frameCount) {

    // Offsets are scaled to array elements. For example, frame 3 with array size 2 starts at
    // element 6.
    int arraySize = signal.getSampleArraySize();
    int start = frameStart*arraySize;
    int end = start + frameCount*arraySize;
    for (int i = 0; i != samples.length; i++)
      Arrays.fill(samples[i], start, end, 0);
  }

  /** Return active status. */
  public boolean isActive() {
    return active;
  }

  /** Deactivate this reader. */
  public void deactivate() {
    // closeSequentialReader sets the reader to null, so deactivate may be called more than once.
    closeSequentialReader();
    active = false;
  }

  private void closeSequentialReader() {
    if (sequentialReader != null) {
      try {
        sequentialReader.deactivate();
      } catch (InterruptedException e) {
        System.err.println(
            "Unexpected InterruptedException deactivating " +
            "BasicRandomSignalReader for signal " +
            TextFormat.quote(signal.getName()) + ".");
      }
      sequentialReader = null;
    }
  }
}
