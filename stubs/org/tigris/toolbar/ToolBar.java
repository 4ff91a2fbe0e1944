// Stand-in for the ToolBar of the tigris.org toolbar library, which no registry serves.
package org.tigris.toolbar;

import javax.swing.JToolBar;
import javax.swing.plaf.basic.BasicToolBarUI;

public class ToolBar extends JToolBar {
    public ToolBar(String name) {
        super(name);
    }

    /**
     * Docks the bar again if it floats, then lays it out and repaints it.
     */
    public void a() {
        if (getUI() instanceof BasicToolBarUI && ((BasicToolBarUI) getUI()).isFloating()) {
            ((BasicToolBarUI) getUI()).setFloating(false, null);
        }
        revalidate();
        repaint();
    }
}
