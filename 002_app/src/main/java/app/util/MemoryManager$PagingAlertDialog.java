/*
 * Modal notice shown when a sound is too large to open whole and will be shown in portions. Its
 * checkbox lets the user turn the notice off. validateInput writes that choice to preferences, and
 * MemoryManager.showPagingAlert reads the same "dialogs.show.pagingAlert" key, defaulting to true,
 * before creating the dialog.
 */
package app.util;

import app.raven.Preferences;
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

public class MemoryManager$PagingAlertDialog extends BasicDialog
{
	private JCheckBox doNotShowAgainBox;

	MemoryManager$PagingAlertDialog(Frame parent)
	{

		super(parent, 1, true, true, new JCheckBox("Do not tell me again", false));

		setTitle("Paged Signal");
		doNotShowAgainBox = (JCheckBox)extraComponent;

		setModal(true);
		Container c = getContentPane();

		JPanel p2 = new JPanel(new GridLayout(0,1));
		JLabel line1 = new JLabel("The sound that you opened is larger than the maximum size ");
		line1.setForeground(Color.black);
		p2.add(line1);
		JLabel line2 = new JLabel("that Raven Lite can open in memory. Raven Lite will open a");
		line2.setForeground(Color.black);
		p2.add(line2);
		JLabel line3 = new JLabel("portion of the sound and allow you to scroll to other parts");
		line3.setForeground(Color.black);
		p2.add(line3);
		JLabel line4 = new JLabel("of the sound.");
		line4.setForeground(Color.black);
		p2.add(line4);
		p2.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
		c.add(p2, BorderLayout.CENTER);

		c.add(new JLabel(" "), BorderLayout.WEST);
		pack();
	}

	public boolean validateInput()
	{
		// doNotShow is true when the box is unchecked. Only a checked box stores false; an
		// unchecked box leaves the stored value untouched.
		boolean doNotShow = !(doNotShowAgainBox.isSelected());
		if (!doNotShow)
		{
			Preferences.putBoolean("dialogs.show.pagingAlert", doNotShow);
		}
		return true;
	}
}
