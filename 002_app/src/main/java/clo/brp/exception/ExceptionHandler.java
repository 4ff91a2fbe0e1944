package clo.brp.exception;

import app.error.PostErrorUI;
import app.raven.Application;
import app.util.GuiUtils;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Handles and reports exceptions.
 */
public class ExceptionHandler {
	/**
	 * Static, so every handler instance shares the parent frame set by init.
	 */
	private static JFrame frame = null;
	
	/**
	 * Activates the exception handler.
	 */
	public static void init(JFrame frame) {
		ExceptionHandler.frame = frame;
		// Set frame first: from here on, an exception that no code catches, on the AWT event
		// thread or any other, reaches handle.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				new ExceptionHandler().doHandler(throwable);
			}
		});
	}
	
	/**
	 * Handles an exception.
	 */
	public void handle(Throwable throwable) throws Throwable {
        doHandler(throwable);
	}

	/**
	 * Schedules a report for the first throwable; later throwables are
	 * only logged.
	 */
	public void doHandler(Throwable throwable) {
		if (throwable instanceof OutOfMemoryError) {
			// Ask the garbage collector to run.  This might allow
			// it to reclaim enough memory that we'll be able to
			// display the exception handler dialog.
			Runtime.getRuntime().gc();
		}
		// reporting is static and nothing here sets it back to false, so only the first throwable
		// from any instance ever gets a dialog.
		if (!reporting) {
			reporting = true;
			this.throwable = throwable;
			// throwable is stored before scheduling because reportTask reads it when it runs.
			GuiUtils.runLater(reportTask);
		} else {
			// A report has already been started; only log.
			if (throwable instanceof OutOfMemoryError) {
				System.out.println("Caught OutOfMemoryError");
			} else {
				System.out.println("Caught exception: " +
				    throwable.getMessage());
			}
		}
	}
	
	// State information.
	Throwable throwable;
	static boolean reporting = false;
	
	Runnable reportTask = new Runnable() {
		public void run() {
			String message, title;
			
			String appName = Application.getAppName();

			if (throwable instanceof OutOfMemoryError) {
				title = "Out Of Memory Error";
				message =
				    appName + " has run out of memory.\n\n" +
				    "You can use the Raven Memory Manager to see " +
				    "how Raven is currently using memory,\n" +
				    "and either free some of that memory or " +
				    "increase the amount of " +
				    "memory that will be\n" +
				    "allocated to Raven the next time it " +
				    "runs. The Memory Manager can be invoked " +
				    "from the\nWindow menu.  If you " +
				    "see this problem even after " +
				    "increasing the available memory,\n" +
				    "then you should fill out a bug report " +
				    "using the email feedback feature " +
				    "of " + appName + ", which\n" +
				    "can be invoked from the File " +
				    "menu.  We recommend that you then " +
				    "exit and restart\n" +
				    appName + ".\n\n" +
				    "Would you like to fill out a bug report?";
			} else {
				title = "Unrecoverable Error";
				message =
					"Unrecoverable error detected.\n\n" +
					"To help us find the source of this problem, please fill out a bug\n" +
					"report using the email feedback dialog.  We recommend that you then\n" +
					"exit and restart " + appName + " since it is now probably in an unstable state.\n\n" +
					"Would you like to fill out a bug report?";
			}
			// Zero is JOptionPane.YES_OPTION; only a yes prints the trace and opens the report UI.
			if (0 == JOptionPane.showConfirmDialog(
			    frame, message, title, JOptionPane.YES_NO_OPTION,
			    JOptionPane.ERROR_MESSAGE)) {
				throwable.printStackTrace();
				PostErrorUI postErrorUI = new PostErrorUI(frame, throwable);
				postErrorUI.show();
			}
		}
	};
}
