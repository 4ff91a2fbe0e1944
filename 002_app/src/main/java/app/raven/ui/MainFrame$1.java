/*
 * Window listener that quits the application through Application.quit when the frame is closing;
 * quitting does not depend on the stored frame.
 */
package app.raven.ui;

import app.raven.Application;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrame$1 extends WindowAdapter
{
	private final MainFrame frame;

	MainFrame$1(MainFrame mainFrame)
	{
		this.frame = mainFrame;
	}

	public void windowClosing(WindowEvent windowEvent)
	{
		Application.quit();
	}
}
