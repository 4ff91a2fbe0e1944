/*
 * Builds triangular window functions that rise linearly from 0 at each end toward the centre,
 * writing each first-half value into its mirror position as well.
 */
package dsp.signal.window;

/**
 * Create a <code>WindowFunction</code> with the triangular window.
 */

public class TriangularWindow extends FixedWindowBase {
  public TriangularWindow() {
    super("Triangular");
  }

  public WindowFunction createWindow(int length) {
    BaseWindow window = new BaseWindow(this, length) {
      {
        if (length == 1) {
          coefficients[0] = 1;
        }
        else {
          // For length 5, alpha is 2, giving 0, 0.5, 1, 0.5, 0; for length 4, alpha is 1.5 and the
          // two middle values are 0.667.
          float alpha = (length - 1) / 2f;
          for (int i = 0; i != length / 2; i++) {
            coefficients[i] = coefficients[length - i - 1] = i / alpha;
          }
        }
        // Symmetric window of an odd length
        if (length % 2 == 1) {
          coefficients[length / 2] = 1;
        }
        setParameters(17000, 8.002);
      }
    };
    return window;
  }
}
