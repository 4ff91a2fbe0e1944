/*
 * Action listener that ignores its event and toggles line titles for the frame given at
 * construction.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleLineTitlesListener implements ActionListener {

    private final SignalFrame frame;
    
    ToggleLineTitlesListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        SignalFrame.toggleLineTitles(frame);
    }

}
