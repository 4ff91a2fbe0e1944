/*
 * Asks the user, in a modal Yes/No dialog with a stop-sign icon, how to proceed after a memory
 * allocation failure. It records the answer in result, and MemoryManager.confirmMemoryError reads
 * it once the modal call returns.
 */
package audio.util;

import app.raven.Application;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MemoryErrorConfirmDialog extends BasicDialog {

	JCheckBox showMemoryManagerCheck;
	int result;
	private final MemoryManager owner;

	int getResult() {
		return result;
	}
	MemoryErrorConfirmDialog(MemoryManager owner, Frame frame, String details) {
		super(frame, 33, true, true, new JCheckBox(
				"Show Memory Manager", false));
		this.owner = owner;

		// Only onOk sets 0, so result stays 1 unless the user confirms.
		this.result = 1;
		setModal(true);
		setTitle("Memory allocation failed");
		getButton(1).setText("Yes");
		getButton(32).setText("No");
		// The checkbox handed to super comes back as extraComponent and stays hidden.
		showMemoryManagerCheck = (JCheckBox) extraComponent;
		showMemoryManagerCheck.setVisible(false);
		Container contentPane = getContentPane();
		JLabel queryLabel = new JLabel(" ");
		contentPane.add(queryLabel, BorderLayout.NORTH);
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new GridLayout(0, 1));
		String messageLeft = details;

		// Each newline starts a new padded label in the single-column grid, and a blank spacer
		// label follows. For example, "a\nb" gives "   a   ", "   b   " and " ". A null details
		// string fails here.
		int index = messageLeft.indexOf('\n');
		while (index != -1) {
			String messageBit = messageLeft.substring(0, index);
			messageLeft = messageLeft.substring(index + 1);
			messagePanel.add(new JLabel("   " + messageBit + "   "));
			index = messageLeft.indexOf('\n');
		}
		messagePanel.add(new JLabel("   " + messageLeft + "   "));
		messagePanel.add(new JLabel(" "));

		contentPane.add(messagePanel, BorderLayout.CENTER);

		JPanel iconPanel = new JPanel();
		iconPanel.add(new JLabel(Application.loadIcon("StopSign24.gif")));
		contentPane.add(iconPanel, BorderLayout.WEST);
		pack();
	}

	@Override
	protected boolean onOk() {
		result = 0;
		return true;
	}

	@Override
	protected void onNo() {
		result = 1;
	}

	public boolean wantsMemoryManager() {
		return false;
	}
}
