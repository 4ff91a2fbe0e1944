/*
 * Describes a signal whose frames are blocks of another signal's frames. After offset, every
 * interval-th source frame is selected, and each run of blockSize selected frames forms one block.
 * The constructor derives the length and the frame axis from these fields, so they must be set
 * before those calls.
 */
package app.signal;

import app.util.Extent;

public class BlockSignal extends SignalDescriptor {

  protected SignalDescriptor2 source;
  protected int offset;
  protected int interval;
  protected long blockSize;

  public BlockSignal(
    String name,
    SignalDescriptor2 source,
    int offset,
    int interval,
    long m,
    int[] channelMap,
    SignalAxis[] sampleAxes,
    SignalAxis sampleAxis)
  {
    super(name, source.getNumChannels(), channelMap, 0);

    this.source= source;
    this.offset= offset;
    this.interval= interval;
    this.blockSize= m;

    setSignalLength(computeSignalLength());
    setFrameAxis(buildFrameAxis());
    setSampleArrayAxes(sampleAxes);
    setSampleAxis(sampleAxis);
  }

  public int getOffset() {
    return offset;
  }

  public int getInterval() {
    return interval;
  }

  public long getBlockSize() {
    return blockSize;
  }

  public long getFrameCount() {
    return interval * blockSize;
  }

  protected long computeSignalLength() {
    long sourceLength= source.getSignalLength();
    if (sourceLength == -1) {
      return -1;
    } else {
      return blocksFor(sourceLength);
    }
  }

  public long blocksFor(long numFrames) {
    // The number of blocks available for a given number
    // of source frames is the number of whole blocks among
    // the frames selected from them.

    return framesFor(numFrames) / blockSize;
  }

  public long framesFor(long numFrames) {
    if (numFrames <= offset) {
      return 0;
    } else {
      // E.g. numFrames 10, offset 1, interval 3 gives 8 / 3 + 1 = 3; numFrames equal to offset
      // gives 0.
      return ((numFrames - offset - 1) / interval) + 1;
    }
  }

  /**
   * Rounds the start up to the next block boundary and converts the rest to blocks. Example:
   * blockSize 4, interval 2, start 10 and length 20 move the start to 16, which is block index 2;
   * the remaining 14 frames give blocksFor(14) = 7 / 4 = 1 block when offset is 0.
   */
  public Extent clipExtent(Extent extent) {
    long start= extent.getStart();
    long pad= padding(start);
    long blockStart= start + pad;
    long frameCount= Math.max(extent.getLength() - pad, 0);
    if (frameCount == 0) {
      return new Extent();
    } else {
      long blockIndex= blockStart / getFrameCount();
      Extent blocks= new Extent(blockIndex, blocksFor(frameCount));
      return blocks;
    }
  }

  /**
   * Example: 48000 frames per second with interval 2 and blockSize 4 gives 6000 blocks per second;
   * buildFrameAxis uses the inverse as the axis spacing.
   */
  protected double scaleTime(double sourceFrameRate) {
    return sourceFrameRate / (interval * blockSize);
  }

  /**
   * Places each block at the middle of its source frames: offset 0, blockSize 4 and interval 2
   * give (0 + 6 - 1) / 2 = 2.5 source frames, which are divided by the source frame rate to give
   * seconds.
   */
  protected double computeFrameOffset() {
    double centerDelay=
      (getOffset()
        + (getBlockSize() - 1) * interval
        - 1.0)
        / 2.0;
    return centerDelay / source.getFrameRate();
  }

  protected long padding(long frame) {
    // Returns the number of frames from the given frame up to
    // the next block boundary (zero if it lies on a boundary).

    long effectiveLength= blockSize * interval;
    long x= frame % effectiveLength;
    return (x == 0) ? 0 : (effectiveLength - x);
  }

  /**
   * Counts in blocks of blockSize * interval source frames and rounds up, like padding: 10 frames
   * in blocks of 8 give 2.
   */
  protected long ceilBlocks(long frameCount) {
    long effectiveLength= blockSize * interval;
    long x= frameCount % effectiveLength;
    return (frameCount / effectiveLength) + (x == 0 ? 0 : 1);
  }

  protected LinearScale buildFrameAxis() {
    LinearScale scale= source.getFrameAxis();
    scale.setSampleCount(computeSignalLength());
    scale.setScale(1.0 / scaleTime(source.getFrameRate()));
    scale.setOffset(source.getFrameOffset() + computeFrameOffset());
    return scale;
  }

}
