package dsp.signal.window;

import app.config.Configuration;

import java.util.Arrays;

/**
 * A cosine window configuration.  This
 * configuration holds a set of coefficients.
 */
public class CosineWindowConfiguration implements Configuration {
  /**
   * Cloning keeps later changes to the caller's array out of this configuration; a null array
   * throws NullPointerException.
   */
  private double[] coefficients;
  public CosineWindowConfiguration() throws CloneNotSupportedException {
    // The default { 1.0 } gives the rectangular window.
    this(new double[] { 1.0 });
  }

  /**
   * Specifies an optionally-sensible set of coefficients.  For
   * instance, <code>{ 1 }</code> is the rectangular window
   * and <code>{ 0.5, -0.5 }</code> is the Hann window.
   *
   * @param theCoefficients The coefficients.
   */
  public CosineWindowConfiguration(double theCoefficients[])
      throws CloneNotSupportedException {
    coefficients = (double[])theCoefficients.clone();
  }

  /** Get the coefficients specified. */
  public double[] getCoefficients() {
    return coefficients;
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    try {
      double[] thatCoefficients = ((CosineWindowConfiguration)that)
          .getCoefficients();
      // Arrays.equals compares bit patterns, so NaN matches NaN and 0.0 differs from -0.0; objects
      // of any other class give false.
      return Arrays.equals(coefficients, thatCoefficients);
    }
    catch (ClassCastException c) {
      return false;
    }
  }
}
