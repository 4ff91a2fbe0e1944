package app.signal;

import app.util.Named;

/**
 * Read-only description of a sampled signal: its channels, the shape of each frame's sample array,
 * its length, its timing and its axes. Readers in this package size each channel's buffer as
 * frames times getSampleArraySize, so one frame takes that many consecutive floats per channel.
 * getSignalLength returns -1 when the length is unknown, and Concatenation rejects such signals.
 */
public interface SignalDescriptor2 extends Named{
  /**
   * Returns the number of channels.
   * @return number of channels
   */
  public int getNumChannels();
  
  /**
   * Returns the number of dimensions in the sample array.
   * Sample arrays are arrays of samples produced
   * as a single unit.  Scalar samples correspond
   * to zero-dimensional sample arrays.  Vector
   * samples, that is, multiple samples produced
   * simultaneously, correspond to one-dimensional
   * sample arrays.  Two-dimensional images, represented
   * as a two-dimensional array of samples, correspond to
   * two-dimensional sample arrays, etc.
   * @return number of sample array dimensions
   */
  public int getNumSampleArrayDimensions();
  
  /**
   * Returns the sample array dimensions.
   * @return sample array dimensions
   * @see #getNumSampleArrayDimensions
   */
  public int[] getSampleArrayDimensions();
  
  /**
   * Returns a specified sample array dimension.
   * @param i index of dimension to query
   * @return specified dimension
   */
  public int getSampleArrayDimension(int i);
  
  /**
   * Returns the number of samples in each sample array.
   * @return number of samples in each sample array
   */
  public int getSampleArraySize();
  
  /**
   * <p>Returns the # of frames in the signal, or -1 if this value is
   * unknown.</p>
   * @return number of frames
   */
  public long getSignalLength();
  
  /**
   * Returns the frame rate, the # of frames per second.
   * Concept not applicable when the frame rate is unknown.
   * @return frame rate in Hz (frames/second)
   * @see #getFrameOffset
   * @see #getFrameAxis
   */
  public double getFrameRate();
  
  /**
   * Returns the offset of the given sampled signal's frame axis
   * from the start of the file (in seconds).
   * Offset interpreted as being the left edge of the 0th frame.
   * Real valued, though typically integer.
   * Concept not applicable when the offset is unknown.
   * @return frame offset in seconds
   * @see #getFrameRate
   * @see #getFrameAxis
   */
  public double getFrameOffset();
  
  /**
   * Returns axis describing the relationship between units along
   * the frame axis and absolute time.
   * @return an axis object describing the relationship between units along
   * the frame axis and absolute time
   * @see #getFrameRate
   * @see #getFrameOffset
   */
  public LinearScale getFrameAxis();
  
  /**
   * Returns a vector of signal dimensions.
   * @return vector of signal dimensions
   */
  public SignalAxis[] getSampleArrayAxes();
  
  /**
   * Returns a particular sample array axis.
   * @param dimension an index identifying the axis to return
   * @return sample array axis
   */
  public SignalAxis getSampleArrayAxis(int dimension);
  
  /**
   * Returns the sample amplitude axis, determining the
   * relationship between the digital representation of sample amplitudes
   * and their calibrated representation in whatever physical
   * units into which they are translated.
   * @return sample amplitude axis
   */
  public SignalAxis getSampleAxis();
  
  /**
   * Associates physical files with ranges of samples within that file.
   * Usually, a single complete file will be associated with the entire
   * signal.
   * @return segments of signal in particular files
   */
  public FileSegment[] getFileInfo();
}
