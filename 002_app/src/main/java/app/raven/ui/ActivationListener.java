/*
 * Keeps a frame's controls, selection and scroll bars in step with its activation. On deactivation
 * the active view is cleared before the refreshes, so they run with no view.
 */
package app.raven.ui;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class ActivationListener extends InternalFrameAdapter {

    private final SignalFrame frame;
    
    ActivationListener(SignalFrame frame) {
        this.frame = frame;
    }

    public void internalFrameActivated(InternalFrameEvent event) {
        frame.updateControls();
        SignalFrame.syncSelection(frame);
        frame.updateScrollBars();
    }

    public void internalFrameDeactivated(InternalFrameEvent event) {
        SignalFrame.setActiveView(frame, (BaseView)null);
        frame.updateControls();
        frame.updateScrollBars();
    }
}
