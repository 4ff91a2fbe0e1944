/*
 * Borderless window showing one icon, sized to that icon and centred by the placement helper.
 * getInstance builds a shared window from the application's splash image on its first call and
 * returns that same window afterwards.
 */
package app.raven.ui;

import app.raven.Application;
import clo.brp.ui.DialogPlacement;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {
    
    private static SplashScreen instance;
    
    public static SplashScreen getInstance() {
        if (null == instance) {
            Icon icon = Application.getIcon(Application.getSplashImageName());
            instance = new SplashScreen(icon);
        }
        return instance;
    }
    
    public SplashScreen(Icon icon) {
        JLabel label = new JLabel(icon);
        getContentPane().add(label);
        pack();
        DialogPlacement.centerOn(new Point(0,0), null, this);
    }
}
