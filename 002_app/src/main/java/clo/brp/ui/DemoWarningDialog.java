package clo.brp.ui;

import app.raven.Application;
import app.raven.ui.MainFrame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Modal dialog warning that the selected feature cannot be invoked in the demo. */
public class DemoWarningDialog extends JDialog {
	
	/** This class is not meant to have any instances. */
	private DemoWarningDialog() {
	}

	/**
	 * Returns the shared modal dialog warning that the selected feature is not available in the demo.
	 */
	public static JDialog getDialog() {
		// Built once and shared by every caller; the owner and the application name are read only
		// at this first call.
		if (dialog == null) {
			StringBuffer message = new StringBuffer();
			message.append("The feature that you have selected is\n");
			message.append("not available in the demo version of ").append(Application.getAppName()).append(".");
			JOptionPane pane = new JOptionPane(message.toString(), JOptionPane.WARNING_MESSAGE);
			dialog = pane.createDialog(MainFrame.getInstance(), "Not available in demo version");
			dialog.setModal(true);
		}
		return dialog;
	}
	
	private static JDialog dialog;
}
