/*
 * Supplies the weighted cosine sum used by the fixed cosine windows, and a window type whose
 * weights come from its configuration.
 */
package dsp.signal.window;

import app.config.Configuration;

/**
 * A <code>CosineWindow</code> is a base window class implementing
 * linear combinations of weighted cosines.
 */

public class CosineWindow extends WindowBase {
  /**
   * Each data[i] is the sum of coefficients[j]·cos(2πji/length); dividing by length, not length −
   * 1, means Hann weights {0.5, −0.5} at length 4 give 0, 0.5, 1, 0.5.
   */
  public static void fillCosineSum(int length, double coefficients[],
                                   float[] data) {
    double multi = 2 * Math.PI / length;
    for (int i = 0; i != length; i++) {
      double sum = 0;
      for (int j = 0; j != coefficients.length; j++) {
        sum += coefficients[j] * Math.cos(j * multi * i);
      }
      data[i] = (float)sum;
    }
  }

  public CosineWindow() {
    super("Cosine");
  }

  /**
   * A configuration of any other class throws ClassCastException at the cast.
   */
  public WindowFunction createWindow(int length, Configuration configuration) {
    final double weights[] =
        ( (CosineWindowConfiguration)configuration)
        .getCoefficients();
    BaseWindow window = new BaseWindow(this, length) {
      {
        fillCosineSum(length, weights, coefficients);
      }
    };
    return window;
  }
}
