/*
 * Centres a child component over a parent's width and height, or over the screen size when the
 * parent is null, offset by the given origin.
 */
package clo.brp.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

public class DialogPlacement {
  public static void centerOn(Point origin, Component parent, Component child) {
    int width;
    int height;

    if (parent == null) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      width = screenSize.width;
      height = screenSize.height;
    } else {
      width = parent.getWidth();
      height = parent.getHeight();
    }

    int childWidth = child.getWidth();
    int childHeight = child.getHeight();
    // Example: an 800x600 parent, a 200x100 child and origin (10, 20) give location (310, 270).
    child.setLocation(origin.x + (width - childWidth) / 2, origin.y + (height - childHeight) / 2);
  }
}
