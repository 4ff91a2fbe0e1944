package app.signal;

import app.util.TextFormat;

/** Buffered sequential reader.
    Wraps a sequential signal reader such that read requests smaller than the
    buffer size are buffered.
    <P>The read index cannot be decreased. */
public class BufferedSequentialReader extends SignalDescriptor
    implements SignalReader3 {

  // *** Member data.

  /** Source reader. */
  protected SignalReader3 source;

  /** Read index. */
  protected long readIndex;

  /** Exhausted status. If set, there's no point in trying to read
      any more data since the source reader has returned an incomplete buffer. */
  protected boolean exhausted;

  /** Buffer for samples. Must be able to hold at least
      <CODE>bufferSize</CODE> frames. */
  protected float[][] buffer;
  
  /** Frame-based buffer size. Downsized when the source runs out of
      samples. */
  protected int bufferFrames;

  /** Position within buffer. Index of the next unread sample frame. */
  protected int bufferPos;

  /** Identity channel map used when reading all channels. */
  protected int[] channelIndices;


  // *** Setup.

  /** Create a buffered sequential reader using the specified source reader
      and buffer size in frames. */
  public BufferedSequentialReader(
      SignalReader3 source, int bufferSize) {

    super(source);
    this.source = source;

    // Buffered reading begins wherever the source reader currently is.
    readIndex = source.getReadIndex();
    // Each row holds bufferSize frames times the sample array size.
    buffer = new float[getNumChannels()][bufferSize*getSampleArraySize()];
    bufferFrames = bufferSize;
    // bufferPos equal to bufferFrames marks the buffer as empty, so the first read goes to the
    // source.
    bufferPos = bufferFrames;

    int numChannels = getNumChannels();
    channelIndices = new int[numChannels];
    for (int i = 0; i != numChannels; i++)
      channelIndices[i] = i;
  }


  // *** Overridable implementation methods.

  /** Get a description of this reader for use in error messages. */
  protected String describe() {
    return "buffered sequential signal reader for " +
        TextFormat.quote(getName());
  }


  // *** SignalReader methods, implementation.

  public Signal getSignal() {
    return source.getSignal();
  }

  public boolean isActive() {
    return source.isActive();
  }

  public void deactivate()
      throws InterruptedException {

    // Active status is taken from the source, so deactivating the source deactivates this reader.
    source.deactivate();
  }

  public long getReadIndex() {
    return readIndex;
  }

  public void setReadIndex(long readIndex) {

    if ( !isActive() ) {
      throw new IllegalStateException("Attempt to set read index for "
          + "inactive " + describe() + ".");
    }

    if (readIndex < this.readIndex) {
      throw new IllegalArgumentException("Bad read index " + readIndex
          + " for " + describe() + ": cannot be less than current read index.");
    }

    incrementReadIndex(readIndex - this.readIndex);
  }

  public void incrementReadIndex(long readStep) {

    if ( !isActive() ) {
      throw new IllegalStateException(
          "Attempt to increment read index for inactive " + describe() + ".");
    }

    if (readStep < 0) {
      throw new IllegalArgumentException("Bad read index increment "
          + readStep + " for " + describe() + ": cannot be less than zero.");
    }


    // Try to read increment from buffer unless increment will overrun buffer
    // capacity.
    if (bufferPos + readStep > bufferFrames) {
      // The unread part of the buffer is consumed and the rest is skipped on the source. For
      // example, with bufferFrames 100, bufferPos 80 and a step of 50, 30 frames are skipped on
      // the source and the buffer ends up empty.
      long readFromSource = readStep - (bufferFrames-bufferPos);
      bufferPos = bufferFrames;
      source.incrementReadIndex(readFromSource);
    } else {
      bufferPos += readStep;
    }

    readIndex += readStep;
  }

  public int getNumFramesAvailable() {

    if ( !isActive() ) {
      throw new IllegalStateException(
          "Attempt to get number of frames available for inactive "
          + describe() + ".");
    }

    // This counts the unread buffered frames plus those the source still has.
    return bufferFrames-bufferPos + source.getNumFramesAvailable();
  }

  public int readSamples(int sampleCount, float[][] samples, int offset)
      throws InterruptedException {

    return readSamples(sampleCount, channelIndices, samples, offset);
  }

  public int readSamples(int sampleCount, int[] channels, float[][] samples, int offset)
      throws InterruptedException {

    if ( !isActive() ) {
      throw new IllegalStateException(
          "Attempt to read samples from inactive " + describe() + ".");
    }

    // Once exhausted, only frames still in the buffer are returned.
    if (exhausted) {
      if (bufferPos == bufferFrames)
        return 0;
      sampleCount = Math.min(sampleCount, bufferFrames-bufferPos);
    }

    // Compute no. full blocks to copy.
    int numChannels = channels.length;
    // A request is split into buffered frames, then whole blocks read straight into the caller's
    // array, then a remainder taken through a fresh buffer fill. For example, bufferFrames 100,
    // bufferPos 70 and a request of 250 give 30, then 200, then 20.
    int bufferSamples = Math.min(sampleCount, bufferFrames-bufferPos);
    int numSourceBlocks = (sampleCount - bufferSamples) / bufferFrames;
    int numRemaining =
        sampleCount - bufferSamples - numSourceBlocks*bufferFrames;
    int numFramesRead = 0;
    int i = offset;


    // Copy samples in buffer.
    if (bufferSamples != 0) {

      // Copy offsets are in array elements, that is frames times mSampleArraySize.
      int size = bufferSamples*mSampleArraySize;
      int blockFrom = bufferPos*mSampleArraySize;
      int blockTo = i*mSampleArraySize;
      for (int channel = 0; channel != numChannels; channel++) {
        System.arraycopy(buffer[channels[channel]], blockFrom, samples[channel],
            blockTo, size);
      }

      bufferPos += bufferSamples;
      readIndex += bufferSamples;
      numFramesRead += bufferSamples;
      i += bufferSamples;
    }


    // Copy blocks from source.
    if (numSourceBlocks != 0) {

      int readSize = numSourceBlocks*bufferFrames;
      int numHWRead = source.readSamples(readSize, channels, samples, i);

      readIndex += numHWRead;
      numFramesRead += numHWRead;
      i += numHWRead;

      // Check for short read.
      if (numHWRead != readSize) {
        // A short block read stops here without refilling the buffer.
        exhausted = true;
        return numFramesRead;
      }
    }


    if (numRemaining != 0) {


      // Buffer full block and copy samples from buffer.
      int numBufferRead = source.readSamples(bufferFrames, buffer, 0);
      // The refill reads all channels, so buffer[channels[c]] addresses the source channel.
      bufferPos = 0;

      // Check for short read.
      if (numBufferRead != bufferFrames) {
        exhausted = true;
        // Shrinking bufferFrames keeps later buffered reads within the frames that were actually
        // filled.
        bufferFrames = numBufferRead;
      }


      // After a short fill, no more than the frames filled are copied.
      numBufferRead = Math.min(numRemaining, bufferFrames);
      int size = numBufferRead*mSampleArraySize;
      int blockFrom = bufferPos*mSampleArraySize;
      int blockTo = i*mSampleArraySize;
      for (int channel = 0; channel != numChannels; channel++)
        System.arraycopy(buffer[channels[channel]], blockFrom, samples[channel], blockTo, size);

      bufferPos += numBufferRead;


      // Update counter.
      readIndex += numBufferRead;
      numFramesRead += numBufferRead;
      i += numBufferRead;
    }


    return numFramesRead;
  }
}
