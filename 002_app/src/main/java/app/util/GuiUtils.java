package app.util;

import app.raven.Application;
import app.raven.ui.SignalListener;
import clo.brp.ui.IconProvider;
import clo.brp.ui.ListDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Utility methods that involve GUI support.
 *
 */

public class GuiUtils
{
	/** Executes <code>runnable</code> immediately if
	 * in the event-dispatching thread,
	 * or schedules it to execute in the event-dispatching thread and waits
	 * until it is executed.
	 * 
	 * @param runnable	code to execute
	 */
	public static void runAndWait(Runnable runnable)
		throws InterruptedException, InvocationTargetException
	{
		// invokeAndWait throws an Error when called on the event-dispatching thread, so run
		// directly there.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeAndWait(runnable);
	}



	/** Schedules <code>runnable</code> to be executed in the event-dispatching thread.
	 * @param runnable the runnable to be executed
	 */
	public static void runLater(Runnable runnable)
	{
		SwingUtilities.invokeLater(runnable);
	}
	


	/** Shows a popup menu at a screen location.	Flips the menu in the event
	 * 	that it would cross a screen boundary if it were to pop up at the
	 * mouse location.
	 */
	public static void showPopupOnScreen(JPopupMenu popup, MouseEvent e)
	{
		Component c = e.getComponent();
		
		int x = e.getX();
		int y = e.getY();
		int pw, ph, sw, sh;
		final int margin = 50;

		// Keep screenX so we can perform the tests before calling JPopupMenu.show
		int screenX, screenY;

		// Screen position of the click, needed to test the popup against the screen edges.
		screenX = c.getLocationOnScreen().x + x;
		screenY = c.getLocationOnScreen().y + y;
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		sw = scr.width;
		sh = scr.height;
		// We know popup size only after it is made visible
		popup.show(c, x, y);
		pw = popup.getWidth();
		ph = popup.getHeight();

		// Too close to the right edge: open to the left of the click by the full popup width, but
		// not past the component's left side.
		if (screenX + pw > sw - margin)
		{
			x -= pw;
			if (x < 0) x = 0;
		}

		if (screenY + ph > sh - margin)
		{
			// Raise by just the overflow, e.g. screen height 800, margin 50, screenY 700, popup
			// height 200 raises it 150.
			y -= screenY + ph - (sh - margin);
			if (y < 0) y = 0;
		}

		// Second show moves the already visible popup to the adjusted spot.
		popup.show(c, x, y);
	}



	/** Creates numbered menu items for the first ten actions; any further
	 * actions are reachable through a "Select From List..." item.
	 */
	public static JMenuItem[] createMenuItems(ActionListener[] actions, Frame parent)
	{
		// Keys 1 to 9 then 0, so the tenth item uses 0.
		int[] numKeys = {KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3,
						 KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6,
						 KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,
						 KeyEvent.VK_0};

		String[] numStrings = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
		int numMax = numKeys.length;
		int numActions = actions.length;
		// Up to ten numbered items plus one list item; 14 actions give 11 items, 3 actions give 3.
		JMenuItem[] menuItems = new JMenuItem[numActions > numMax ? numMax + 1 : numActions];

		int i = 0;

		// Stops at the smaller count; i is left at 10 when the list item is needed.
		for (; i != numActions && i != numMax; i++)
		{
			menuItems[i] = new JMenuItem(numStrings[i] + " " + actions[i].toString());
			menuItems[i].setMnemonic(numKeys[i]);
			menuItems[i].addActionListener(actions[i]);

			if (actions[i] instanceof IconProvider)
				menuItems[i].setIcon(((IconProvider) actions[i]).getIcon());
		}

		if (numActions > numMax)
		{
			final String menuString = "Select From List...";
			// The list dialog is built once, up front, and offers every action, including the
			// first ten.
			final ListDialog ld = new ListDialog(parent, menuString, actions)
			{
				{
					// Picking an entry fires that action with an ActionEvent whose source is this
					// listener.
					addListener(new SignalListener ()
					{
						public void accept(Object o)
						{
							((ActionListener) o).actionPerformed(new ActionEvent(this, 0, ""));
						}
					});
				}
			};
			menuItems[i] = new JMenuItem(menuString);
			menuItems[i].setMnemonic(KeyEvent.VK_S);

			menuItems[i].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ld.setVisible(true);
				}
			});
		}

		return menuItems;
	}



	/**
	 * Ensure that the file can be written. That is, ensure that the file either
	 * does not exist or that it has a writeable flag.
	 * <p>
	 * The processing involves the following modal dialogs:
	 * <ul>
	 *		 <li>	Replace file? [ok, cancel]
	 *		 <li>	Create directory? [ok, cancel] (only if the directory doesn't exist)
	 *		 <li>	Operation failed.	Reason: ... (various reasons that this
	 * routine can fail: failure to create directory, unwriteable file)
	 * </ul>
	 *
	 * @param file		file to check
	 * @param opName		operation name, for use in failure dialogs
	 * @param comp	the parent component for the modal dialogs, to position them
	 * @return			true if the file can be written, creating necessary
	 *					directories on the way. False if the user declines,
	 *					if the directory or the file could not be created, or
	 *					if the existing file is unwriteable.
	 *
	 */

	public static boolean ensureWritable(File file, String opName, Component comp)
	{
		if (file.exists())
		{
			int result = JOptionPane.showConfirmDialog(comp,
					new String[]{ "The file " + TextFormat.quote(file.getName()) + " already exists.",
								  "Do you want to replace it?"
								},
					"Replace file?",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// OK_OPTION and YES_OPTION are both 0; Cancel and closing the dialog both return
			// false.
			if (result != JOptionPane.YES_OPTION)
				return false;

			else if (!file.canWrite())
			{
				// Writability is checked only after the user agrees to replace.
				showWriteError(file, comp, opName);
				return false;
			}
		}

		else
		{
			// A bare file name has no parent, so no directory prompt is shown.
			File dir = file.getParentFile();

			if (dir != null && !dir.exists())
			{
				int result = JOptionPane.showConfirmDialog(comp,
					new String[]{ "The directory " + TextFormat.quote(dir.getPath()) + " does not exist.",
								  "Do you want to create it?"
								},
					"Create directory?",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

				if (result != JOptionPane.YES_OPTION)
					return false;

				if (!dir.mkdirs())		// recursively add directories as needed
				{
					JOptionPane.showMessageDialog(comp,
						new String[]{ "The directory " + TextFormat.quote(dir.getPath()) +
									  " could not be created.",
									  "Please check directory and volume permissions."
									},
						"Directory creation failed.",
						JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}

			boolean okay = false;

			try
			{
				// Creates the empty file now; false if a file appeared there since the exists
				// check.
				okay = file.createNewFile();
			}

			catch (IOException e)
			{
			}

			finally
			{
				// any failure, thrown or not, is reported here
				if (!okay)
				{
					JOptionPane.showMessageDialog(comp,
						new String[]{ opName + " failed.",
									  "The file " + TextFormat.quote(file.getName()) +
									  " could not be created.",
									  "Please check directory permissions."
									},
						opName + " failed.",
						JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}
		}

		// Reached for an existing writable file the user chose to replace, or for a newly created
		// one.
		return true;	// everything is okay
	}



	/** Shows a dialog reporting errors in writing the file.
	 * @param opName			operation name, for use in failure dialog
	 * @param file		file we tried to write
	 * @param comp	parent of the modal dialog, for positioning the dialog
	 */

	public static void showWriteError(File file, Component comp, String opName)
	{
		// Same title form as the creation failure in ensureWritable.
		String title = opName + " failed.";

		JOptionPane.showMessageDialog(comp,
			new String[]{ "The file " + TextFormat.quote(file.getName()) +
						  " could not be written.",
						  "Please check file and directory permissions."
						},
			title,
			JOptionPane.ERROR_MESSAGE);
	}



	/** Sets the size, minimum size, maximum size and preferred size
	 * of the component <I>c</I> to the given size <i>d</i>.
	 *
	 * @param c		The component to be set
	 * @param d	The size the component is to set to
	 */
	public static void setFixedSize(JComponent c, Dimension d)
	{
		// Setting all four sizes keeps layout managers from stretching or shrinking the component.
		c.setSize(d);
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setPreferredSize(d);
	}

	/**
	 * Whether focus is still on its way somewhere: another focus loss already waits in the event
	 * queue behind the one being handled.
	 */
	public static boolean isFocusChangePending()
	{
		return Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(FocusEvent.FOCUS_LOST) != null;
	}

	/** Creates a fixed-size button with the named application icon.
	 *
	 * @param filename	The name of the icon image.
	 * @param size	the desired button size
	 * @return	The resulting button.
	 */
	public static JButton createButton(String filename, Dimension size)
	{
		Icon icon = Application.getIcon(filename);
		JButton button = new JButton(icon);
		GuiUtils.setFixedSize(button, size);
		return button;
	}

	/**
	 * Guesses whether Mac 'aqua' look and feel is being used.
	 *
	 * @return <code>true</code> if Mac 'aqua' look and feel is being used.
	 */
	public static boolean isMacLookAndFeel()
	{
	// Exact name match; any other look and feel name gives false.
	String lf  = UIManager.getLookAndFeel().getName();
	return lf.equals("MacOS") || lf.equals("Mac OS X Aqua");
	}
}
