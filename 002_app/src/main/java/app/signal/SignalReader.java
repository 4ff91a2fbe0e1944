/*
 * A reader that can be deactivated, seeks to a frame and fills sample arrays.
 */
package app.signal;

import app.util.Deactivatable;

public interface SignalReader extends IndexedSignalAccessor, Deactivatable {
  public abstract void seek(long startingFrameNumber);
  public abstract int readSamples(int numFrames, float[][] samples, int off)
    throws InterruptedException;
}
