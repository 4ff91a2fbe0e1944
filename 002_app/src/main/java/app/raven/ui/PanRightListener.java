/*
 * Action listener that ignores its event and pans the frame given at construction right.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanRightListener implements ActionListener {
	
	private final SignalFrame frame;
	
	PanRightListener(SignalFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent evt) {
		frame.panRight();
	}

}
