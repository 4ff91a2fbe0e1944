/*
 * Action listener that ignores its event and zooms the frame given at construction in.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {
	
	private final SignalFrame frame;
	
	ZoomInListener(SignalFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent event) {
		frame.zoomIn();
	}

}
