/*
 * Builds Hann window functions from weights 0.5 and −0.5, so each one starts at 0; length 2 gives
 * 0, 1.
 */
package dsp.signal.window;

/**
 * Create a <code>WindowFunction</code> with the Hann window.
 */

public class HannWindow extends FixedWindowBase {
  public HannWindow() {
    super("Hann");
  }

  public WindowFunction createWindow(int length) {
    BaseWindow window = new BaseWindow(this, length) {
      {
        CosineWindow.fillCosineSum(length, new double[] {0.50, -0.50},
                                   coefficients);
        setParameters(13, 9.037);
      }
    };
    return window;
  }
}
