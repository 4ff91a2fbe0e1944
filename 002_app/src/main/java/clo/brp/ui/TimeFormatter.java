package clo.brp.ui;

import java.text.DecimalFormat;

/**
Time formatter that supports H:MM:SS, M:SS and S, automatically
choosing the right format based on the value to be formatted.
Fractional second digits can be arbitrarily selected.  Time must be specified
in seconds.
*/
public class TimeFormatter {
  /**
   * Formats integers
   */
  private static final DecimalFormat integerFormat = new DecimalFormat("##");
  /**
   * Formats 0-59 minute and second values
   */
  private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
  private int fractionDigits;
  private DecimalFormat fractionFormat;
  /**
   * If true, then zero digits which occur after
   * non-zero digits, such as "1.0100", are preserved.  Otherwise they are
   * truncated such as "1.01".
   */
  private boolean keepTrailingZeros;

  /**
   * Construct using the default settings (3 fraction digits and
   * keepTrailingZeros=false).
   */
  public TimeFormatter() { this(3,false); }
  /**
   * Construct with fully specified constructor parameters.
   * @param keepTrailingZeros If true, then zero digits which occur after
   * non-zero digits, such as "1.0100", are preserved.  Otherwise they are
   * truncated such as "1.01".
   */
  public TimeFormatter(int fractionDigits, boolean keepTrailingZeros) {
    setFractionDigits(fractionDigits);
    setKeepTrailingZeros(keepTrailingZeros);
  }//end constructor
  /**
   * Set the number of fraction digits to appear in formatted strings.
   */
  public void setFractionDigits(int nfrac) {
    // Zero is allowed and means no fraction is printed.
    if(nfrac<0) throw new IllegalArgumentException("Number of fractional seconds digits must be at least zero.");
    this.fractionDigits = nfrac;
    fractionFormat = buildFractionFormat(nfrac);
  }
  private DecimalFormat buildFractionFormat(int nfrac) {
    String zeros="";
    for(int i=0;i!=nfrac;i++) zeros+="0";
    return new DecimalFormat(zeros);
  }
  /**
   * Set to true to include trailing 0s when formatting fractional seconds
   * digits.
   */
  public void setKeepTrailingZeros(boolean state) {
    this.keepTrailingZeros = state;
  }
  /**
   * Return a string representation of the given time value.
   * @param x the time to format in seconds
   */
  public String format(double x) {
    // Rounding the scaled value once lets a carry reach the seconds. For example, 59.9996 with 3
    // digits rounds to 60000, which prints "1:00".
    long r = Math.round(Math.pow(10,fractionDigits));
    // The magnitude is formatted, and the sign is prefixed at the end.
    long xr = Math.round(Math.abs(x)*r);
    // The pattern of fractionDigits zeros pads leading zeros; for example, 5 with 3 digits becomes
    // "005".
    String fraction = formatFraction(xr%r);
    long tempx = xr/r;//whole seconds
    int h=(int)(tempx/3600);
    tempx-=h*3600;
    int m = (int)(tempx/60);
    tempx-=(m*60);
    int s=(int)tempx;
    String formatx="";
    // Hours and minutes appear only when nonzero. Only the leading field is unpadded; for example,
    // 3725.5 gives "1:02:05.5".
    if(h==0 && m==0) formatx=formatIntegerPart(s)+fraction;
    else if(h==0) formatx=formatIntegerPart(m)+":"+formatTwoDigits(s)+fraction;
    else formatx = formatIntegerPart(h)+":"+formatTwoDigits(m)+":"+formatTwoDigits(s)+fraction;
    if(x<0) formatx="-"+formatx;
    return formatx;
  }
  private String formatFraction(long xr) {
    String fraction="";
    if(fractionDigits!=0) {
      fraction=fractionFormat.format(xr);
      if(!keepTrailingZeros) { //truncate all trailing 0s
        int n=fraction.length();
        while(n!=0 && fraction.charAt(n-1)=='0') --n;
        fraction = fraction.substring(0,n);
      }
      if(!fraction.equals("")) fraction = "."+fraction;
    }
    return fraction;
  }
  private String formatIntegerPart(int x) {
    return integerFormat.format(x);
  }
  private String formatTwoDigits(int x) {
    return twoDigitFormat.format(x);
  }
}//end class
