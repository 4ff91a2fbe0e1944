package dsp.signal.window;

import java.util.Map;
import java.util.TreeMap;

/**
 * A <code>WindowRegistry</code> is a singleton class capable of
 * registering different window types.
 */

public class WindowRegistry {
  /**
   * Keyed and sorted by window name. Registering a name again replaces the earlier type.
   */
  private static Map registry = new TreeMap();
  static {
    register(new BlackmanWindow());
    register(new HammingWindow());
    register(new HannWindow());
    register(new KaiserWindow());
    register(new RectangularWindow());
    register(new TriangularWindow());
  }

  /** Register a new window type */
  public static void register(WindowType windowType) {
    registry.put(windowType.getName(), windowType);
  }

  /** Find a window of name 'windowTypeName'.  Returns null if none found */
  public static WindowType find(String windowTypeName) {
    // A null name throws NullPointerException from the TreeMap.
    WindowType windowType = (WindowType)registry.get(windowTypeName);
    return windowType;
  }
}
