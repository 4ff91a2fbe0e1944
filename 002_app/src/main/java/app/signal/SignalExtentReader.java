package app.signal;

import app.util.Extent;
import app.util.Grid;
import app.util.UniformGrid;

/** Signal extent reader interface.
    A random access signal reader that can also read segments of the signal
    described by grids. */
public interface SignalExtentReader extends SequentialSignalReader {

  /** Read a segment of the signal.
      @param segIndex segment index
      @param segGrid segment grid
      @param extGrid extent grid
      @param channel channel index
      @param samples destination array of samples
      @param offset index of first destination sample in array
      @param flag additional read parameter
      @return extent of samples read from the signal */
  Extent readSegment(
      int segIndex, UniformGrid segGrid, Grid extGrid, int channel,
      float[][] samples, int offset, int flag);
}
