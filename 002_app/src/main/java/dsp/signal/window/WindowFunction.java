package dsp.signal.window;

/** A data window function object */
public interface WindowFunction {
  /** Return the length of the window */
  public int getLength();
  /**
   * Apply the window to the data.
   *
   * @param data A data buffer of the same length as the window to
   * apply the window to.
   */
  public void applyTo(float[] data);
  /**
   * Copy the <code>inData</code> data buffer onto <code>outData</code>,
   * windowing the values.
   *
   * @param inData The data buffer to copy and window.
   * @param outData The data buffer to receive the windowed data.
   */
  public void applyTo(float[] inData, float[] outData);
}
