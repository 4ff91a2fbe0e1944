package dsp.signal.window;

import app.config.Configuration;

/**
 * The abstract base class <code>WindowBase</code> provides the name,
 * window parameters and default configuration management.
 */

public abstract class WindowBase implements WindowType {
  /** The name of this window type */
  protected String  name;
  /** An ordinal number for this window type */
  protected int     typeCode = -1;
  /**
   * The noise equivalent bandwidth factor for this window type, in
   * bins
   */
  protected double bandwidthFactor;

  /** Construct a window with the specified name */
  public WindowBase(String theName) {
    name = theName;
  }

  public String getName() {
    return name;
  }

  /**
   * Return the default Configuration object of this
   * window type.  By default, returns null.
   */
  public Configuration getConfiguration() {
    // A null return means no configuration, which FixedWindowBase requires.
    return null;
  }

  /** Set the type code and bandwidth factor of the window */
  protected void setParameters(int theTypeCode, double theNEB) {
    // Called from subclass window initializers each time a window is created, so the values are
    // stored on the window type and shared by all its windows.
    typeCode = theTypeCode;
    bandwidthFactor = theNEB;
  }

  /**
   * Simply calls <code>createWindow(int, Configuration)</code>
   * with the window's default Configuration
   *
   * @see WindowBase#getConfiguration
   */
  public WindowFunction createWindow(int length) {
    return createWindow(length, getConfiguration());
  }
}
