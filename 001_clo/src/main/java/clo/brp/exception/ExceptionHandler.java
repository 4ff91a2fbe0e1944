package clo.brp.exception;

import clo.brp.error.PostErrorUI;
import app.raven.Application;
import audio.util.ComponentSizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows a confirm dialog for the first uncaught error of the process and only prints the later
 * ones.
 */
public class ExceptionHandler {
    private static JFrame frame = null;
    Throwable error;
    static boolean handling = false;

    /**
     * Runs later through ComponentSizer.runLater and reads the error field that doHandler stored
     * just before scheduling it.
     */
    Runnable reportTask = new Runnable() {
        public void run() {
            String appName = Application.getAppName();
            String title;
            String message;

            if (error instanceof OutOfMemoryError) {
                title = "Out Of Memory Error";
                message = appName + " has run out of memory.\n\n" +
                        "To help us find the source of this problem, please fill out a bug\n" +
                        "report using the email feedback dialog.  We recommend that you then\n" +
                        "exit and restart\n" + appName + ".\n\n" +
                        "Would you like to fill out a bug report?";
            } else {
                title = "Unrecoverable Error";
                message = "Unrecoverable error detected.\n\n" +
                        "To help us find the source of this problem, please fill out a bug\n" +
                        "report using the email feedback dialog.  We recommend that you then\n" +
                        "exit and restart " + appName + " since it is now probably in an unstable state.\n\n" +
                        "Would you like to fill out a bug report?";
            }
            // Give the user a chance to backout and not send us the error.
            if (0 == JOptionPane.showConfirmDialog(frame, message,
                    title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE)) {
                // Start with a stack trace on console then launch feedback dialog
                error.printStackTrace();
                // Reached only when showConfirmDialog returned 0, which is the Yes answer.
                new PostErrorUI(frame, error).show();
            }

            // Don't set handling to false because we shouldn't be catching anymore
            // exceptions now that the error report dialog is being shown.  This also
            // prevents us from continuously reporting exceptions as further OutOf-
            // MemoryErrors get thrown in the process of displaying these dialogs.
        }
    };

    /**
     * The property names this class, so the AWT event thread creates it by name and calls handle.
     * The class name and its no-argument constructor must stay as they are.
     */
    public static void init(JFrame parent) {
        frame = parent;
        System.setProperty("sun.awt.exception.handler", "clo.brp.exception.ExceptionHandler");
    }

    // Called through the "sun.awt.exception.handler" property, so this method
    // must stay public.
    public void handle(Throwable error) throws Throwable {
        doHandler(error);
    }

    /**
     * handling is static and is never cleared, so across all instances only the first error ever
     * reaches the dialog.
     */
    public void doHandler(Throwable error) {
        if (error instanceof OutOfMemoryError) {
            // Try to garbage collection some memory
            Runtime.getRuntime().gc();
        }

        if (!handling) {
            handling = true;
            // Kept in a field because the shared reportTask has no other way to receive it.
            this.error = error;
            // We could make error a local variable if we could pass it to the
            // runnable.
            ComponentSizer.runLater(reportTask);
        } else if (error instanceof OutOfMemoryError) {
            // If we're already handling an exception don't handle an OutOfMemoryError.
            System.out.println("Caught OutOfMemoryError");
        } else {
            // The exception occurred while we are in the process of reporting another
            // exception, so just print the message.
            System.out.println("Caught exception: " + error.getMessage());
        }
    }
}
