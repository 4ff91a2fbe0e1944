/*
 * Action listener that ignores its event and zooms the frame given at construction out.
 */
package app.raven.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {
	
	private final SignalFrame frame;
	
	ZoomOutListener(SignalFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent event) {
		frame.zoomOut();
	}

}
