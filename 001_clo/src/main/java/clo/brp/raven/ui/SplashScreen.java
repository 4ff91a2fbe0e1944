/*
 * Shows the application's splash image in an undecorated window, unless a stored preference turns
 * it off. The shared instance is created lazily with the splash icon. Because setVisible is
 * overridden, a disabled splash is never shown or hidden, though it is still built.
 */
package clo.brp.raven.ui;

import app.raven.Application;
import clo.brp.ui.WindowUtil;
import audio.util.PreferenceUtil;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {
  private static boolean splashEnabled = true;

  private static SplashScreen instance = null;
  static {
    // Read once, during class initialization, with a default of true.
    splashEnabled = PreferenceUtil.getBoolean(Application.prefixKey("ui.splash.show"), true);
  }

  public static SplashScreen getInstance() {
    if (instance == null) {
      Icon splashImage = Application.loadIcon(Application.getSplashImageName());
      instance = new SplashScreen(splashImage);
    }
    return instance;
  }

  public SplashScreen(Icon splashImage) {
    JLabel splashLabel = new JLabel(splashImage);
    getContentPane().add(splashLabel);
    pack();
    WindowUtil.positionWindow(new Point(0, 0), null, this);
  }

  /**
   * When the splash is disabled, both showing and hiding are ignored, so callers can use it
   * unconditionally.
   */
  public void setVisible(boolean visible) {
    if (splashEnabled) {
      super.setVisible(visible);
    }
  }
}
