package dsp.signal.window;

import app.config.Configuration;

/**
 * Create a <code>WindowFunction</code> with the Kaiser window.
 */
public class KaiserWindow extends WindowBase {
  private static final double defaultBeta =
      KaiserWindowConfiguration.getDefaultBeta();
  private static final double minBeta = KaiserWindowConfiguration.getMinBeta();
  private static final double maxBeta = KaiserWindowConfiguration.getMaxBeta();
  public KaiserWindow() {
    super("Kaiser");
  }

  public Configuration getConfiguration() {
    return new KaiserWindowConfiguration();
  }

  public WindowFunction createWindow(int length) {
    return createWindow(length, getConfiguration());
  }

  public WindowFunction createWindow(final int length,
                                     final Configuration configuration) {

    // configuration must be a KaiserWindowConfiguration. Another type throws ClassCastException
    // and null throws NullPointerException.
    final double beta = ((KaiserWindowConfiguration)configuration).getBeta();
    BaseWindow window = new BaseWindow(this, length) {
      private double appliedBeta;
      {
        // Any beta outside [minBeta, maxBeta] throws here, so no window is returned for it.
        if (!(beta < minBeta) && !(beta > maxBeta)) {
          fillWindow(length, beta, coefficients);
          appliedBeta = beta;
        }
        else {
          throw new IllegalArgumentException(
              "Kaiser window beta " + beta
              + " is not in accepted range [" + minBeta + ", "
              + maxBeta + "].");
        }
      }

      public void fillWindow(int length, double beta,
                             float[] coefficients) {
        // Length 1 is special-cased because alpha would be 0 and the division below undefined.
        if (length == 1) {
          coefficients[0] = 1;
        }
        else {
          for (int i = 0; i != length; i++) {
            double alpha = ((double)length - 1) / 2;
            // alphaPrime runs from -1 at i = 0 to 1 at i = length - 1, so the Bessel argument
            // stays in [0, beta], inside besselI0's range. For length 3 the ends are 1/I0(beta)
            // and the centre is 1.
            double alphaPrime = (i - alpha) / alpha;
            coefficients[i] = (float)(besselI0(beta * Math
                                               .sqrt(1 - alphaPrime * alphaPrime)) / besselI0(beta));
          }
        }
      }
      /**
       * Compute the modified Bessel function of the first kind of order 0.
       *
       * @param x The argument of the Bessel function.
       * @return The value of the Bessel function at x.
       */
      private double besselI0(double x)
      //  NOTE: The routine requires 0 <= X <= 20.0.
      {
        if (x < 0 || x > 20) {
          throw new IllegalArgumentException(
              "Argument " + x + " is not in [0, 20].");
        }
        // First compute dependent parameters.
        double xHalf = x / 2;
        double epsilon = 1.0e-20;
        // Initialize variables.
        double outValue = 1;
        // Sums ((x/2)^k / k!)^2 for k = 0, 1, ... Each term is the previous one times (x/(2k))^2,
        // and the loop stops once a term falls to 1e-20 of the running total.
        double funcValue = 1;
        int k = 1;

        // Successively determine the sum to the series for this function.
        while (funcValue > epsilon * outValue) {
          double arg = xHalf / k++;
          funcValue *= arg * arg;
          outValue += funcValue;
        }
        return outValue;
      }
    };
    return window;
  }

  static double getMinBeta() {
    return minBeta;
  }
  static double getMaxBeta() {
    return maxBeta;
  }
}
