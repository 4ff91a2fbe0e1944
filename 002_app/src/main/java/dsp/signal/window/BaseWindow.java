/*
 * Holds a window's length and its coefficient table, which subclass initializers fill, and
 * multiplies data by that table element by element, either in place or into a second buffer.
 */
package dsp.signal.window;

/**
 * A <code>BaseWindow</code> contains the commonly-needed pieces of
 * a window.
 */

public class BaseWindow implements WindowFunction {
  protected WindowType window;
  protected int        length;
  protected float[]    coefficients;
  /** Scale factor of the window */
  protected float      scale = -1;

  public BaseWindow(WindowType window, int length) {
    this.window = window;
    this.length = length;
    coefficients = new float[length];
  }

  public int getLength() {
    return length;
  }

  /**
   * Only the first length entries are touched; an array shorter than the window throws
   * ArrayIndexOutOfBoundsException.
   */
  public void applyTo(float[] data) {
    for (int i = 0; i != length; i++) {
      data[i] *= coefficients[i];
    }
  }

  public void applyTo(float[] inData, float outData[]) {
    for (int i = 0; i != length; i++) {
      outData[i] = inData[i] * coefficients[i];
    }
  }
}
