package dsp.signal.window;

import app.config.Configuration;

/**
 * A Kaiser window configuration.  A KaiserWindowConfiguration
 * object holds a beta parameter to the Kaiser data window.
 * Calling getConfiguration() for a <code>KaiserWindow</code>
 * object will return this type.
 */
public class KaiserWindowConfiguration implements Configuration {
  private static final long serialVersionUID = 0;
  public static double getDefaultBeta() {
    return 8;
  }
  /**
   * [getMinBeta(), getMaxBeta()] is the range KaiserWindow accepts, and it matches the [0, 20]
   * argument range of its Bessel routine.
   */
  public static double getMinBeta() {
    return 0;
  }
  public static double getMaxBeta() {
    return 20;
  }
  protected double mBeta;
  public KaiserWindowConfiguration() {
    this(getDefaultBeta());
  }

  /**
   * Specifies a particular beta value.
   *
   * @param theBeta The beta value.
   */
  public KaiserWindowConfiguration(double theBeta) {
    // Not range-checked here; KaiserWindow.createWindow rejects an out-of-range beta.
    mBeta = theBeta;
  }

  /** Get the beta value specified. */
  public double getBeta() {
    return mBeta;
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    try {
      double thatBeta = ((KaiserWindowConfiguration)that)
          .getBeta();
      // Unlike Arrays.equals, == makes NaN unequal to itself and 0.0 equal to -0.0.
      return mBeta == thatBeta;
    }
    catch (ClassCastException e) {
      return false;
    }
  }
}
