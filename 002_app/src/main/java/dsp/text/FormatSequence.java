package dsp.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed format pattern: its elements in order, and the serial number to start from.
 */
class FormatSequence {
  /** The FormatElement objects of the pattern */
  public List elements = new ArrayList();
  public long serialNumber;
}
