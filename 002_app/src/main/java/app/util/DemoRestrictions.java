/*
 * Guards the save operations behind a full-version check and makes sure the demo-mode classes can
 * be loaded. Each save method first asks the MainFrame instance whether this is the full version.
 * If not, it queues the demo warning dialog and throws DemoException without touching the file;
 * otherwise it writes the data. Sound export goes through an ExportChain whose "Input" filter
 * carries the signal, driven in the order initialize, then start, and for saveSound, await.
 */
package app.util;

import clo.brp.exception.DemoException;
import app.raven.ui.MainFrame;
import app.signal.ExportChain;
import app.signal.Signal;
import clo.brp.ui.DemoWarningDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DemoRestrictions
/*****************************************************************************/
{
	private DemoRestrictions() {}
	
	
	private static boolean isFullVersion()
	/*****************************************************************************/
	{
		return MainFrame.getInstance().isFullVersion();
	}
	
	
	public static void saveObject(Serializable object, File file)
			   throws FileNotFoundException, IOException, DemoException
	/*****************************************************************************/
	{
		if (! isFullVersion())
		{
			DemoRestrictions.showDemoWarning();
			throw new DemoException("This object cannot be saved in the demo version.");
		}
		else
		{
			// Opening the stream creates or truncates the file, which is reached only in the full
			// version.
			FileOutputStream fo = new FileOutputStream(file);
			ObjectOutputStream oo = new ObjectOutputStream(fo);
			oo.writeObject(object);
		}
	}
	
	
	public static void saveSound(Signal signal, File file, AudioFileFormat audioFormat)
			   throws InterruptedException, DemoException
	/*****************************************************************************/
	{
		if (! isFullVersion())
		{
			DemoRestrictions.showDemoWarning();
			throw new DemoException("The sound cannot be saved in the demo version.");
		}
		else
		{
			// The export length is the signal's available extent length, so the whole available
			// signal is written.
			ExportChain loader =
				new ExportChain(
					"AudioFileWriter", file.getPath(), true, audioFormat, signal.getAvailableExtent().getLength());
			
			loader.findFilter("Input").connect(signal);
			loader.initialize();
			loader.start();
			// Blocks until the export finishes, which is why this method can throw
			// InterruptedException.
			loader.await();
		}
	}
	
		
	/** Saves the signal indicated in the loader chain, but only the last few seconds.
	 *  @param loader the exportChain from which we are saving the data
	 *  @param trim the length in seconds of the data to keep
	 */
	public static void saveTrimmedSound(ExportChain loader, double trim) throws DemoException
	/*****************************************************************************/
	{
		if (! isFullVersion())
		{
			DemoRestrictions.showDemoWarning();
			throw new DemoException("The sound cannot be saved in the demo version.");
		}
		else
		{
			Signal signal = loader.findFilter("Input").getSignal();
			Extent availableExtent = signal.getAvailableExtent();
			// With an empty extent no offset is set and the chain is started as it stands.
			if (!availableExtent.isEmpty())
			{
				// Frames to keep are seconds times frame rate. For example, trim 5 at 44100 frames
				// per second gives 220500, and with an extent ending at 999999 the offset is
				// 999999 + 1 - 220500 = 779500, so the export covers the last 220500 frames up to
				// the inclusive end.
				long demoDuration = Math.round(trim * signal.getFrameRate());
				long offset = availableExtent.getEnd() + 1 - demoDuration;
				loader.setOffset(offset);
			}
			loader.initialize();
			// Unlike saveSound, this returns without awaiting the export.
			loader.start();
		}
	}
	
	
	/** Shows the "demo version" warning dialog if it is not already visible. */
	private static Runnable warningAction = new Runnable()
										/*************************************************/
										{
											public void run()
											{
												JDialog dialog = DemoWarningDialog.getDialog();
												// Skipping a dialog that is already visible keeps
												// repeated warnings from reopening it.
												if (! dialog.isVisible())
													dialog.setVisible(true);
											}
										}; // end warningAction
	public static void showDemoWarning()
	/*****************************************************************************/
	{
		GuiUtils.runLater(warningAction);
	}
	
	
	/*
	 * Makes sure that the demo mode classes can be loaded; exits the
	 * application if they cannot.
	 */
	private static boolean classesChecked = false;
	public static void ensureClassesLoaded()
	/*****************************************************************************/
	{
		// The flag is set before the attempt, so the check runs only once per process.
		if (classesChecked) return;
		classesChecked = true;
		
		try
		{
			clo.brp.ui.DemoMode.start();
		}
		catch (NoClassDefFoundError e)
		{
			System.out.println(e.getMessage());
			JOptionPane.showMessageDialog(
				null,
				"Some classes could not be loaded.\n" +
				"Make sure you have all of the necessary files.",
				"Unknown class error",
				JOptionPane.ERROR_MESSAGE
			);
			// A NoClassDefFoundError from starting demo mode ends the application with exit status
			// -1 once the modal error message is closed.
			System.exit(-1);
		}
		
	} // end ensureClassesLoaded()
} // end class DemoRestrictions
