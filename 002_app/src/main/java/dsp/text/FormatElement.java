/*
 * Plain record for one piece of a parsed time format; BasicTimeFormat reads type to choose
 * rendering: literal uses text, time uses pattern, width and precision, and serial uses width.
 */
package dsp.text;

/**
 * A <code>FormatElement</code> is a basic building-block
 * for <code>BasicTimeFormat</code>.
 */

class FormatElement {
  public String type;
  public String text;
  public int    width;
  public int    precision;
  public String pattern;
  public int    offset;
  public FormatElement(String theType, String theText, int theWidth,
                       int thePrecision, String thePattern, int theOffset) {
    type = theType;
    text = theText;
    width = theWidth;
    precision = thePrecision;
    pattern = thePattern;
    offset = theOffset;
  }

  /**
   * Fields a constructor doesn't take are set to null or 0.
   */
  public FormatElement(String theType, int theWidth, int theOffset) {
    this(theType, null, theWidth, 0, null, theOffset);
  }

  public FormatElement(String theType, String theText) {
    this(theType, theText, 0, 0, null, 0);
  }

  public FormatElement(String theType, String thePattern, int theWidth,
                       int thePrecision) {
    this(theType, null, theWidth, thePrecision, thePattern, 0);
  }
}
