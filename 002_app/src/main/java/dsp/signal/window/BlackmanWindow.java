/*
 * Builds Blackman window functions from weights 0.42, −0.50 and 0.08 through the shared cosine
 * sum, so each one starts at 0.42 − 0.50 + 0.08 = 0.
 */
package dsp.signal.window;

/**
 * Create a <code>WindowFunction</code> with the Blackman window.
 */

public class BlackmanWindow extends FixedWindowBase {
  public BlackmanWindow() {
    super("Blackman");
  }

  public WindowFunction createWindow(int length) {
    BaseWindow window = new BaseWindow(this, length) {
      {
        CosineWindow.fillCosineSum(length, new double[] {0.42, -0.50, 0.08},
                                   coefficients);
        // Sets typeCode and bandwidthFactor on the enclosing BlackmanWindow, not on this function.
        setParameters(14, 10.31);
      }
    };
    return window;
  }
}
