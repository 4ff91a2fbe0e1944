/*
 * Turns millisecond times into text by walking a parsed pattern of literal, time and serial
 * elements. format scales and offsets the time, renders each element in order and joins them, then
 * advances the serial counter. init builds a parser for the letters y, l, d, j, h, m and s;
 * setPattern and modify replace the parsed pattern that format walks. Time fields are measured
 * against a calendar truncated to the start of the enclosing unit.
 */
package dsp.text;

import clo.brp.exception.SyntaxException;
import app.util.FileUtils;
import app.util.MillisCalendar;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * A <code>BasicTimeFormat</code> object generates formats for
 * data filenames (and possibly other things).  Time specifiers,
 * serial number specifiers and literal text may all be combined
 * in a time format.  Not all specifiers must necessarily be
 * present in every <code>BasicTimeFormat</code>.
 */
public class BasicTimeFormat implements TimeFormat {
  /** The format pattern in use */
  private String patternTemplate;
  /** The extra name inserted into the pattern by <code>modify</code> */
  private String name;
  /** The parser of format patterns */
  private FormatParser template;
  /** The parsed pattern */
  private FormatSequence
      parsedPattern;
  /**
   * Added after scaling in format, so it is in the scaled unit; it starts at 0.
   */
  private double offset;
  /**
   * The number to be multiplied by the number of milliseconds since 1970.
   */
  private double scale;
  /**
   * The serial number of the next time to format.  Incremented after each
   * output.
   */
  private long serialNumber;

  /**
   * Construct a trivial time format.
   */
  public BasicTimeFormat() {
    // A SyntaxException from the empty pattern is only printed, not thrown.
    try {
      init("");
    }
    catch (SyntaxException e) {
      System.err.println(
          "Unexpected SyntaxException in default BasicTimeFormat constructor.");
      e.printStackTrace();
    }
  }
  /**
   * Construct a time format.
   *
   * @param thePatternTemplate The format pattern.
   * @throws SyntaxException if <code>thePatternTemplate</code> contains
   * illegal constructs.
   */
  public BasicTimeFormat(String thePatternTemplate) throws SyntaxException {
    init(thePatternTemplate);
  }

  /**
   * Offset and scale are set only after the pattern parses, so a SyntaxException leaves both at
   * their zero defaults.
   */
  private void init(String thePatternTemplate) throws SyntaxException {
    final char[] specifiers = {'y', 'l', 'd', 'j', 'h', 'm', 's'};
    template = new FormatParser(specifiers);
    setPattern(thePatternTemplate);
    offset = 0;
    scale = 1;
  }

  /**
   * Parsing comes first, so a SyntaxException leaves the old pattern, counter and template text in
   * place; on success the counter restarts at the number the parsed sequence carries.
   */
  public void setPattern(String thePatternTemplate) throws SyntaxException {
    parsedPattern = template.parse(thePatternTemplate);
    serialNumber = parsedPattern.serialNumber;
    patternTemplate = thePatternTemplate;
  }

  public String getName() {
    return name;
  }

  public void setOffset(double theOffset) {
    offset = theOffset;
  }

  public void setScale(double theScale) {
    scale = theScale;
  }

  public void setSerialNumber(long theSerial) {
    serialNumber = theSerial;
  }

  public long getSerialNumber() {
    return serialNumber;
  }

  /**
   * The time is scaled, offset and rounded before any element sees it, e.g. scale 1000 and offset
   * 0 turn 5 into 5000; element types other than literal, time and serial add nothing.
   */
  public String format(long timeInMillis) {
    long scaledInMillis = Math.round(timeInMillis * scale + offset);
    String textOut = "";
    for (Iterator elements = parsedPattern.elements.iterator();
         elements.hasNext(); ) {
      FormatElement element = (FormatElement)elements.next();
      if (element.type.equals("literal")) {
        textOut = textOut + element.text;
      }
      else if (element.type.equals("time")) {
        textOut = textOut
            + formatTime(scaledInMillis, element.pattern, element.width,
                         element.precision);
      }
      else if (element.type.equals("serial")) {
        textOut = textOut + formatSerial(element.width);
      }
    }
    // Advances on every call, even when the pattern has no serial element.
    serialNumber++;
    return textOut;
  }

  /**
   * Each branch zeroes calendar fields from seconds upward and divides the distance from that
   * truncated start by the unit's length, giving the position inside the enclosing unit.
   */
  private String formatTime(long outInMillis, String pattern, int width,
                            int precision) {
    long localOffset = 0;
    BigDecimal bigMillis = new BigDecimal(0.0);
    MillisCalendar
        calendar = new MillisCalendar(outInMillis);
    // Minimum and maximum integer digits both equal width, so values are zero-padded and higher
    // digits dropped: 7 with width 2 prints 07, 123 prints 23.
    DecimalFormat outFormat = new DecimalFormat();
    outFormat.setMaximumFractionDigits(precision);
    outFormat.setMinimumFractionDigits(precision);
    outFormat.setMaximumIntegerDigits(width);
    outFormat.setMinimumIntegerDigits(width);
    outFormat.setGroupingUsed(false);

    // Fix seconds
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // At 12:34:56.789 the truncated start is 12:34:00.000, so the distance is 56789 ms; precision
    // 2 gives 56.79, and precision 0 truncates, so 59999 ms prints 59 rather than 60.
    if (pattern.equals("s")) {
      long seconds = calendar.getMillis();
      BigDecimal secondsDecimal = new BigDecimal((double)outInMillis - seconds);
      BigDecimal secondsOut;
      if (precision > 0) {
        secondsOut = secondsDecimal.divide(new BigDecimal(1000.), precision,
                                           BigDecimal.ROUND_HALF_UP);
      }
      else {
        secondsOut = secondsDecimal.divide(new BigDecimal(1000.), precision,
                                           BigDecimal.ROUND_DOWN);
      }
      return outFormat.format(secondsOut).toString();
    }
    // The seconds stay in the distance, so 34 minutes 30 seconds is 2070000 ms and prints as 34.5
    // with precision 1.
    calendar.set(Calendar.MINUTE, 0);
    if (pattern.equals("m")) {
      long minutes = calendar.getMillis();
      BigDecimal minutesDecimal = new BigDecimal((double)outInMillis - minutes);
      BigDecimal minutesOut;
      if (precision > 0) {
        minutesOut = minutesDecimal.divide(new BigDecimal(60000.), precision,
                                           BigDecimal.ROUND_HALF_UP);
      }
      else {
        minutesOut = minutesDecimal.divide(new BigDecimal(60000.), precision,
                                           BigDecimal.ROUND_DOWN);
      }
      return outFormat.format(minutesOut).toString();
    }
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    if (pattern.equals("h")) {
      long hours = calendar.getMillis();
      BigDecimal hoursDecimal = new BigDecimal((double)outInMillis - hours);
      BigDecimal hoursOut;
      if (precision > 0) {
        hoursOut = hoursDecimal.divide(new BigDecimal(3600000.), precision,
                                       BigDecimal.ROUND_HALF_UP);
      }
      else {
        hoursOut = hoursDecimal.divide(new BigDecimal(3600000.), precision,
                                       BigDecimal.ROUND_DOWN);
      }
      return outFormat.format(hoursOut).toString();
    }
    // Days are fixed 86400000 ms spans from midnight on the first of the month, plus 1: six hours
    // into the third day is 2.25, printed as 3.25 with precision 2 or 3 with precision 0.
    if (pattern.equals("d")) {
      // Have day of month equal "1"
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      long days = calendar.getMillis();
      BigDecimal daysDecimal = new BigDecimal((double)outInMillis - days);
      BigDecimal daysOut;
      if (precision > 0) {
        daysOut = daysDecimal.divide(new BigDecimal(24. * 3600 * 1000),
                                     precision, BigDecimal.ROUND_HALF_UP);
        // Day of month index starts at 1
        daysOut = daysOut.add(new BigDecimal(1.0));
      }
      else {
        daysOut = daysDecimal.divide(new BigDecimal(24. * 3600 * 1000),
                                     precision, BigDecimal.ROUND_DOWN);
        // Day of month index starts at 1
        daysOut = daysOut.add(new BigDecimal(1.0));
      }
      return outFormat.format(daysOut).toString();
    }
    // Counted like the d branch but from the first day of the year, so that day prints as 1.
    if (pattern.equals("j")) {
      calendar.set(Calendar.DAY_OF_YEAR, 1);
      long days = calendar.getMillis();
      BigDecimal daysDecimal = new BigDecimal((double)outInMillis - days);
      BigDecimal daysOut;
      if (precision > 0) {
        daysOut = daysDecimal.divide(new BigDecimal(24. * 3600 * 1000),
                                     precision, BigDecimal.ROUND_HALF_UP);
        // Day of year index starts at 1
        daysOut = daysOut.add(new BigDecimal(1.0));
      }
      else {
        daysOut = daysDecimal.divide(new BigDecimal(24. * 3600 * 1000),
                                     precision, BigDecimal.ROUND_DOWN);
        // Day of year index starts at 1
        daysOut = daysOut.add(new BigDecimal(1.0));
      }
      return outFormat.format(daysOut).toString();
    }
    // The month field is printed plus 1, so a field value of 0 prints as 1.
    if (pattern.equals("l")) {
      return outFormat.format(
          new BigDecimal(calendar.get(Calendar.MONTH) + 1.)).toString();
    }
    if (pattern.equals("y")) {
      return outFormat.format(
          new BigDecimal((double)calendar.get(Calendar.YEAR))).toString();
    }
    // Any other pattern returns null, which the concatenation in format appends as the text null.
    return null;
  }

  /**
   * Prints the current counter at exactly width digits: 7 with width 4 gives 0007, 12345 gives
   * 2345.
   */
  private String formatSerial(int width) {
    DecimalFormat outFormat = new DecimalFormat();
    outFormat.setMinimumIntegerDigits(width);
    outFormat.setMaximumIntegerDigits(width);
    outFormat.setGroupingUsed(false);
    return outFormat.format(serialNumber);
  }

  /**
   * Inserts extraName as a directory before the last separator of the original template: with
   * separator / the pattern data/x.dat becomes data/NAME/x.dat, and a pattern without one gets
   * NAME/ in front. patternTemplate is not changed, so a later call replaces rather than nests,
   * and the counter is not reset.
   */
  public void modify(String extraName) {
    String beforePattern = patternTemplate;
    int separatorIndex = beforePattern.lastIndexOf(File.separator);
    if (separatorIndex == -1) {
      separatorIndex = beforePattern.lastIndexOf(FileUtils.toUnixSeparators(
          File.separator));
    }
    name = extraName;
    String afterPattern;
    if (separatorIndex == -1) {
      afterPattern = name + File.separator + beforePattern;
    }
    else {
      // The prefix runs through the separator and the suffix starts at it, so the separator
      // appears both before and after the name.
      afterPattern = beforePattern.substring(0, separatorIndex + 1) + name
          + beforePattern.substring(separatorIndex);
    }
    // A parse failure is only printed; name is already updated while parsedPattern keeps its
    // previous value.
    try {
      parsedPattern = template.parse(afterPattern);
    }
    catch (SyntaxException s) {
      System.out.println("BasicTimeFormat.modify() caught SyntaxException");
    }
  }
}
