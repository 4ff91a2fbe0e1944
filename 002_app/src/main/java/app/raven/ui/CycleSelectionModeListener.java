/*
 * Action listener that ignores its event and asks the frame given at construction to cycle its
 * selection mode.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CycleSelectionModeListener implements ActionListener {
    
    private final SignalFrame frame;
    
    CycleSelectionModeListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.cycleSelectionMode();
    }

}
