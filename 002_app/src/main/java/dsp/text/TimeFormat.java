package dsp.text;

/**
 * A <code>TimeFormat</code> is a formatter that generates strings
 * for numbers that represent times.
 */

public interface TimeFormat {
  public void setOffset(double offset);
  public void setScale(double scale);
  /**
   * In BasicTimeFormat, each call also advances the serial number.
   */
  public String format(long timeInMillis);
  public void modify(String extraName);
}
