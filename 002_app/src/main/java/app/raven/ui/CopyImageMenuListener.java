/*
 * Shows the Copy Image menu's items as a popup under a tool bar button when clicked, reusing the
 * menu's own popup from the main frame's single instance.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

class CopyImageMenuListener implements ActionListener {
    JButton anchorButton;
    private final JButton button;
    private final SignalToolBars owner;

    CopyImageMenuListener(SignalToolBars owner, JButton button) {
        this.owner = owner;
        this.button = button;
        this.anchorButton = this.button;
    }

    public void actionPerformed(ActionEvent event) {
        JMenu menu = MainFrame.getInstance().getCopyImageMenu();
        JPopupMenu popupMenu = menu
                .getPopupMenu();

        // The popup opens at the anchor's left edge, one pixel above its bottom, so it hangs just
        // under the button.
        popupMenu.show(anchorButton, 0,
                anchorButton.getHeight() - 1);
        // Calling show makes the button the popup's invoker; resetting it afterwards hands the
        // popup back to its menu.
        popupMenu.setInvoker(menu);
    }
}
