/*
 * Action listener that ignores its event and clears the selection of the frame given at
 * construction.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSelectionListener implements ActionListener {
    
    private final SignalFrame frame;
    
    ClearSelectionListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.clearSelection();
    }

}
