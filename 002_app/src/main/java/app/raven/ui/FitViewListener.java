/*
 * Action listener that ignores its event and asks the frame given at construction to fit its view.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitViewListener implements ActionListener {
    
    private final SignalFrame frame;
    
    FitViewListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        frame.fitView();
    }

}
