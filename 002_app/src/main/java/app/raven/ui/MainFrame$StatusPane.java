/*
 * Horizontal status bar made of a fixed-width spacer as tall as one line of the label's font,
 * followed by a text label, after which callers may append or remove extra components.
 */
package app.raven.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

class MainFrame$StatusPane extends Box
{
	private JLabel statusLabel;
	private final MainFrame frame;

	public MainFrame$StatusPane(MainFrame mainFrame)
	{
		super(0);
		this.frame = mainFrame;

		this.statusLabel = new JLabel();
		Font font = this.statusLabel.getFont();
		// The spacer's height matches the font's line height, so the bar keeps its height even
		// while the status text is empty.
		int height = this.statusLabel.getFontMetrics(font).getHeight();
		add(Box.createRigidArea(new Dimension(5, height)));
		add(this.statusLabel);
	}

	public void setStatus(String text)
	{
		this.statusLabel.setText(text);
	}

	public void addComponents(JComponent[] components)
	{
		// null is ignored. Adding a component that is already present goes through Container.add,
		// which moves it to the end.
		if (components == null)
			return;
		for (int i = 0; i != components.length; i++)
			add(components[i]);
	}

	public boolean containsComponent(Component component)
	{
		Component[] components = getComponents();
		// Uses equals on each child, so a component added twice is still reported only as present.
		for (int i = 0; i != components.length; i++)
		{
			Component tempComponent = components[i];
			if (tempComponent.equals(component))
				return true;
		}
		return false;
	}

	public void removeComponents(JComponent[] components)
	{
		if (components == null)
			return;
		for (int i = 0; i != components.length; i++)
			remove(components[i]);
	}
}
