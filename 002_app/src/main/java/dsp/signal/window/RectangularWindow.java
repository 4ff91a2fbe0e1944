/*
 * Builds rectangular window functions whose coefficients are all 1, so applying one leaves the
 * data unchanged.
 */
package dsp.signal.window;

/**
 * Create a <code>WindowFunction</code> with the rectangular window.
 */

public class RectangularWindow extends FixedWindowBase {
  public RectangularWindow() {
    super("Rectangular");
  }

  public WindowFunction createWindow(int length) {
    BaseWindow window = new BaseWindow(this, length) {
      {
        for (int i = 0; i != length; i++) {
          coefficients[i] = 1;
        }
        setParameters(160, 5.557);
      }
    };
    return window;
  }
}
