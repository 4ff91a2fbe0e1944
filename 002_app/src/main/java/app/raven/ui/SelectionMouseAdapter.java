/*
 * Tracks a drag selection while the frame is in selection mode 2, selection is enabled, and the
 * active view's cursor axis is its time axis. A press starts the frame's drag tracker, and a
 * release ends it at the cursor position.
 */
package app.raven.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionMouseAdapter extends MouseAdapter {
	
	private final SignalFrame frame;
	
	SelectionMouseAdapter(SignalFrame frame) {
		this.frame = frame;
	}

    public void mousePressed(MouseEvent event) {
        if (frame.selectionMode == 2 &&
            frame.selectionEnabled && frame.activeView != null &&
            frame.activeView.getTimeAxis() == frame.activeView.getCursorAxis()) {
            frame.dragging = true;
            frame.dragTracker.begin();
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (frame.selectionMode == 2 &&
            frame.selectionEnabled && frame.activeView != null &&
            frame.activeView.getTimeAxis() == frame.activeView.getCursorAxis()) {
            frame.dragging = false;

            double newPosition = frame.activeView.getCursorAxis().getPosition();
            // A cursor past the anchor passes -1.0 as the length; otherwise the length is the
            // distance back to the anchor, e.g. anchor 3.0 and cursor 1.0 give 2.0.
            if (newPosition > frame.anchor) {
                frame.dragTracker.end(frame.activeView.getCursorAxis().getPosition(), -1.0, frame.duration);
            } else {
            	frame.dragTracker.end(frame.activeView.getCursorAxis().getPosition(), frame.anchor - newPosition, frame.duration);
            }
        }
    }

}
