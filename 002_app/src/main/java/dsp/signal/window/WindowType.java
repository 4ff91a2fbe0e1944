package dsp.signal.window;

import app.config.Configuration;

/**
 * A data window type.
 */
public interface WindowType {
  /** Return the name of this window. */
  public String getName();

  /**
   * Create a <code>WindowFunction</code> of the window type
   * of specified length.
   *
   * @param length The length of the window to create.
   *
   * @param configuration The configuration information for the
   * window.  If there is no configuration, <code>configuration</code>
   * must be a null reference.
   *
   * @throws IllegalArgumentException if <code>length</code> or
   * <code>configuration</code> is invalid
   */
  public WindowFunction createWindow(int length, Configuration configuration);
}
