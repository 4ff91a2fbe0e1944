/*
 * Modal Yes/No dialog that reports a failed memory allocation and offers to open the memory
 * manager. The constructor splits the message into one label per line, placed beside a stop-sign
 * icon. The answer is kept in choice: it starts at 1, becomes 0 through validateInput and returns
 * to 1 through onCancel. showMemoryErrorDialog reads getChoice and isShowManagerSelected after the
 * modal dialog closes.
 */
package app.util;

import app.raven.Application;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MemoryManager$MemoryErrorConfirmDialog extends BasicDialog
{
	MemoryManager$MemoryErrorConfirmDialog(MemoryManager manager, Frame parent, String message)
	{
		super(parent, 33, true, true, new JCheckBox("Show Memory Manager", true));

		this.manager = manager;
		choice = 1;

		setModal(true);

		setTitle("Memory allocation failed");
		getButton(1).setText("Yes");
		getButton(32).setText("No");
		showAgainCheckBox = (JCheckBox)extraComponent;
		Container cont = getContentPane();
		cont.add(new JLabel(" "), BorderLayout.NORTH);
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(0,1));
		
		String remainingMsg = message;
		// Each '\n'-separated segment becomes its own padded label in the one-column grid. For
		// "Out\nof memory" this gives "   Out   " and "   of memory   ", and a trailing '\n'
		// yields a padded empty label.
		int posLF = remainingMsg.indexOf('\n');
		while (posLF != -1)
		{
			String nextMsg = remainingMsg.substring(0, posLF);
			remainingMsg = remainingMsg.substring(++posLF);
			p.add(new JLabel(new StringBuffer().append("   ").append(nextMsg).append("   ").toString()));
			posLF = remainingMsg.indexOf('\n');
		}
		p.add(new JLabel(new StringBuffer().append("   ").append(remainingMsg).append("   ").toString()));
		p.add(new JLabel(" "));
		cont.add(p, BorderLayout.CENTER);
		JPanel ip = new JPanel();
		ip.add(new JLabel(Application.getIcon("StopSign24.gif")));
		cont.add(ip, BorderLayout.WEST);
		pack();
	}

	protected boolean validateInput()
	{
		choice = 0;
		return true;
	}
	
	int getChoice()
	{
		return choice;
	}
	
	protected void onCancel()
	{
		choice = 1;
	}
	
	public boolean isShowManagerSelected()
	{
		return showAgainCheckBox.isSelected();
	}

	JCheckBox showAgainCheckBox;
	int choice;

	private final MemoryManager manager;
}
