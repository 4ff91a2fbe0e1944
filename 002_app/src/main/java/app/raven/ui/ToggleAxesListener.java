/*
 * Action listener that ignores its event and toggles axis display for the frame given at
 * construction.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleAxesListener implements ActionListener {
    
    private final SignalFrame frame;
    
    ToggleAxesListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        SignalFrame.toggleAxes(frame);
    }

}
