/*
 * Builds Hamming window functions from weights 0.54 and −0.46, so each one starts at 0.08 and an
 * even length reaches 1 at index length/2.
 */
package dsp.signal.window;

/**
 * Create a <code>WindowFunction</code> with the Hamming window.
 */

public class HammingWindow extends FixedWindowBase {
  public HammingWindow() {
    super("Hamming");
  }

  public WindowFunction createWindow(int length) {
    BaseWindow window = new BaseWindow(this, length) {
      {
        CosineWindow.fillCosineSum(length, new double[] {0.54, -0.46},
                                   coefficients);
        setParameters(50, 8.173);
      }
    };
    return window;
  }
}
