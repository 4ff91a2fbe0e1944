/*
 * Posts a registration form on a background thread: run() sends the email address, operating
 * system name, serial number and application version through FormPoster to a fixed URL. After a
 * successful post it rewrites the registration file with the current time and the sent indicator
 * set, so later startups stop re-posting. When the constructor's showSuccessMessage flag is true,
 * a confirmation dialog is queued through GuiUtils.runLater rather than shown from this thread. A
 * failed post leaves the file untouched and only fills the message fields.
 */
package app.util;

import app.error.ErrorReporter;
import app.error.FormPoster;
import app.raven.Application;
import app.raven.ui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import javax.swing.JOptionPane;

class Registration$1 extends Thread {

    private String email;
    private String serialNumber;
    private String errorMessage;
    private String message;
    private boolean success;
    private File registrationFile;
    private Runnable emailSuccess;
    private Runnable emailError;

    public Registration$1(String targetEmail, String currentSerialNumber, File targetFile, boolean showSuccessMessage) {
        email = targetEmail;
        serialNumber = currentSerialNumber;
        success = showSuccessMessage;
        registrationFile = targetFile;
        // The lambdas capture this, so they read errorMessage and message when they execute, after
        // run() has filled them, not the null values present during construction.
        emailSuccess = () -> showRegistrationMessage(errorMessage);
        emailError = () -> showErrorDialog(message, errorMessage);
    }

    /**
     * Posts the registration to the Raven team -- started after a serial
     *  number is entered and at program start while the registration
     *  has not been sent yet.
     */
    public void run() {
        URL url = null;
        try {
            url = new URL("https://registration.example/except/reg.php");
        }
        catch(MalformedURLException mue) {
            // On a malformed URL only the stack trace is printed and url stays null when it is
            // handed to FormPoster.
            mue.printStackTrace();
        }
        FormPoster mailer = new FormPoster(url);
        mailer.addField("user_email", email);
        mailer.addField("os", Application.getOsName());
        mailer.addField("serial_number", serialNumber);
        mailer.addField("app_version", Application.getVersion());
        mailer.finish();

        try {
            mailer.post();
            if (success) {
                errorMessage = new String("Your registration has been processed\nand sent to the Raven team.  Thank you.");
                GuiUtils.runLater(emailSuccess);
            }
            // Reached only when post() returns without an IOException; passing true stores the
            // sent indicator, so readRegistrationFile no longer starts another Registration$1 for
            // this file.
            Registration.saveRegistration(registrationFile, serialNumber, Calendar.getInstance().getTime().getTime(), true);
        }
        catch(IOException ioe) {
            message =
                "A connection error was encountered while sending your registration\n" +
                "to the Raven team.  This may be because your computer is not\n" +
                "presently connected to the Internet.\n\n" +
                "There is nothing more that you need to do to register Raven.\n" +
                "Raven will attempt to complete the registration process in the\n" +
                "future by sending a message to the Raven team to record your\n" +
                "registration.  A more descriptive message appears below.\n" +
                "If you would like to report the error, copy the text and send\n" +
                "it in an email to bugreports@product.example.  Thank you.\n\n";
            // On a connection failure the registration file keeps its unsent indicator, so a later
            // readRegistrationFile that validates the file starts another post.
            errorMessage = ioe.getMessage();
        }
    }

    public void showErrorDialog(String message, String errorMessage) {
        ErrorReporter.showErrorDialog(message, errorMessage, MainFrame.getInstance());
    }

    public void showRegistrationMessage(String errorMessage) {
        JOptionPane.showMessageDialog(MainFrame.getInstance(),
                                      errorMessage,
                                      "Raven Registration",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

}
