package dsp.text;

import clo.brp.exception.SyntaxException;

/**
 * A <code>FormatParser</code> parses format patterns into literal text, time elements and
 * serial number elements. A specifier starts with '%', takes an optional width and an optional
 * '.' and precision, and ends with one of the time specifier letters or with '#' for the serial
 * number; "%%" stands for '%' itself. For example, "rec_%4y%2l%2d_%3#" formats as
 * "rec_20031001_007". A time element without a width has width 2 (4 for 'y').
 */
class FormatParser {
  private char[] specifiers;

  public FormatParser(char[] theSpecifiers) {
    specifiers = theSpecifiers;
  }

  public FormatSequence parse(String pattern) throws SyntaxException {
    FormatSequence sequence = new FormatSequence();
    StringBuffer literal = new StringBuffer();
    int i = 0;
    while (i != pattern.length()) {
      char c = pattern.charAt(i++);
      if (c != '%') {
        literal.append(c);
        continue;
      }
      int start = i - 1;
      if (i != pattern.length() && pattern.charAt(i) == '%') {
        literal.append('%');
        i++;
        continue;
      }
      int width = -1;
      int precision = 0;
      int digits = i;
      while (i != pattern.length() && Character.isDigit(pattern.charAt(i))) i++;
      if (i != digits) width = Integer.parseInt(pattern.substring(digits, i));
      if (i != pattern.length() && pattern.charAt(i) == '.') {
        digits = ++i;
        while (i != pattern.length() && Character.isDigit(pattern.charAt(i))) i++;
        if (i == digits)
          throw new SyntaxException("Missing precision after '.' at position " + digits + " of \"" + pattern + "\".");
        precision = Integer.parseInt(pattern.substring(digits, i));
      }
      if (i == pattern.length())
        throw new SyntaxException("Unfinished specifier at the end of \"" + pattern + "\".");
      char specifier = pattern.charAt(i++);
      if (literal.length() != 0) {
        sequence.elements.add(new FormatElement("literal", literal.toString()));
        literal.setLength(0);
      }
      if (specifier == '#') {
        sequence.elements.add(new FormatElement("serial", width == -1 ? 1 : width, start));
      }
      else if (new String(specifiers).indexOf(specifier) != -1) {
        if (width == -1) width = specifier == 'y' ? 4 : 2;
        sequence.elements.add(new FormatElement("time", String.valueOf(specifier), width, precision));
      }
      else {
        throw new SyntaxException("Unknown specifier '" + specifier + "' at position " + (i - 1) + " of \"" + pattern + "\".");
      }
    }
    if (literal.length() != 0)
      sequence.elements.add(new FormatElement("literal", literal.toString()));
    return sequence;
  }
}
