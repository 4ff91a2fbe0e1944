package dsp.signal.window;

import app.config.Configuration;

/**
 * The base class <code>FixedWindowBase</code> provides the common
 * code for fixed windows.
 */

public class FixedWindowBase extends WindowBase {
  /** Construct a window with the specified name */
  public FixedWindowBase(String theName) {
    super(theName);
  }

  /**
   * Only null is accepted. Subclasses must override createWindow(int), because the inherited one
   * calls back here.
   */
  public WindowFunction createWindow(int length, Configuration configuration) {
    if (configuration != null) {
      throw new IllegalArgumentException(
          "Non-null configuration specified for unconfigurable data window.");
    }
    return createWindow(length);
  }
}
