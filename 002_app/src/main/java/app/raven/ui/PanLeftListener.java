/*
 * Action listener that ignores its event and pans the frame given at construction left.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanLeftListener implements ActionListener {
	
	private final SignalFrame frame;
	
	PanLeftListener(SignalFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent evt) {
		frame.panLeft();
	}

}
