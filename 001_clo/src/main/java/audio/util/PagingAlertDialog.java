/*
 * Tells the user, in a modal dialog with fixed four-line text, that a sound too large for memory
 * will be opened in portions. It also offers a "Do not tell me again" checkbox.
 * MemoryManager.showPagingAlert creates it only while the preference dialogs.show.pagingAlert is
 * true, and onOk turns that preference off when the box is ticked.
 */
package audio.util;

import app.raven.AppState;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PagingAlertDialog extends BasicDialog {
	private JCheckBox doNotShowAgain;

	PagingAlertDialog(Frame frame) {
		super(frame, 1, true, true, new JCheckBox(
				"Do not tell me again", false));
		setTitle("Paged Signal");
		this.doNotShowAgain = (JCheckBox) extraComponent;
		setModal(true);

		Container contentPane = getContentPane();
		// The grid has one column, so each label becomes one line, in the order added.
		JPanel alertPanel = new JPanel(new GridLayout(0, 1));
		JLabel cantOpenLabel = new JLabel(
				"The sound that you opened is larger than the maximum size ");
		cantOpenLabel.setForeground(Color.black);
		alertPanel.add(cantOpenLabel);
		JLabel inOrderToLabel = new JLabel(
				"that Raven Lite can open in memory. Raven Lite will open a");
		inOrderToLabel.setForeground(Color.black);
		alertPanel.add(inOrderToLabel);
		JLabel warningLabel = new JLabel(
				"portion of the sound and allow you to scroll to other parts");
		warningLabel.setForeground(Color.black);
		alertPanel.add(warningLabel);
		JLabel desktopLabel = new JLabel("of the sound.");
		desktopLabel.setForeground(Color.black);
		alertPanel.add(desktopLabel);
		alertPanel.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
		contentPane.add(alertPanel, BorderLayout.CENTER);

		// Clear the west component
		contentPane.add(new JLabel(" "), BorderLayout.WEST);
		pack();
	}

	/**
	 * Writes only false and never true, so once the alert is suppressed it stays off unless the
	 * preference is changed elsewhere.
	 */
	public boolean onOk() {
		boolean show = !this.doNotShowAgain.isSelected();
		if (!show) {
			AppState.putBoolean("dialogs.show.pagingAlert", show);
		}
		return true;
	}

}
