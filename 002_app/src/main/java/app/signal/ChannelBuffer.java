package app.signal;

import app.util.OutOfMemoryRetry;

/**
 * A buffer of sampled-audio data.
 */
public class ChannelBuffer {

  /**
   * Returns the data field as left by the allocation.
   */
  public float[][] getBlock(int offset, int numFrames) {
    // the allocation stores its result through setData
    OutOfMemoryRetry.retryOnOutOfMemory(new BufferTask(this, offset, numFrames));
    return data;
  }

  protected ChannelBuffer() {
  }

  /**
   * Lets the allocation set the private data field; returns the stored array.
   */
  static float[][] setData(ChannelBuffer buffer, float[][] data) {
    buffer.data= data;
    return data;
  }

  private float[][] data;

}
