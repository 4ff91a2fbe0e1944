/*
 * Decides whether a stored or newly entered serial number licenses the application, and keeps a
 * 256-byte registration file holding the serial, a run time and a marker for whether the server
 * was told. A LicenseValidator instance classifies one serial as valid, expired or
 * clock-inconsistent, and static validateSerial turns that result into exceptions. registerSerial,
 * for an entry typed into RegistrationDialog, and loadRegistration, for an existing file, map
 * those exceptions onto dialogs. saveRecord and readRecord are inverses: a 128-byte record is
 * interleaved with filler text and XORed with the bytes of purchaseMessage. RegistrationThread
 * posts the registration form in the background and, after a successful post, rewrites the file
 * with marker 127.
 */
package audio.util;

import clo.brp.error.ErrorLog;
import clo.brp.error.FormPoster;
import clo.brp.exception.InvalidSerialNumberException;
import clo.brp.exception.LicenseClockException;
import clo.brp.exception.LicenseException;
import clo.brp.exception.LicenseExpiredException;
import app.raven.Application;
import clo.brp.raven.ui.MainFrame;
import clo.brp.raven.ui.RegistrationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
* This class is used to validate a license serial number.  It needs to be
* able to distinguish between an expired license, an invalid license, and
* a valid perpetual or time-limited license.
**/
public class LicenseValidator {
    private boolean valid = false;
    private boolean expired = false;
    private boolean clockError = false;
    /**
     * -1 marks a perpetual license; otherwise this holds the whole days left, rounded up.
     */
    private int daysRemaining;

    private static boolean warned = false;
    /**
     * Path of the registration file that every static entry point reads and writes.
     */
    private static final String registryPath = LicenseSerial.getRegistryPath();
    /**
     * Besides being shown text, its bytes are XORed over the file contents in encodeRecord and
     * readRecord, so it must be at least 256 bytes. Any change to this text makes existing
     * registration files fail the filler check.
     */
    private static final String purchaseMessage =
        "Thank you for purchasing " + Application.getAppName() + ".\n\n" +
        "To enable all of the features of Raven, please enter the\n" +
        "serial number that was sent to you when you purchased Raven.\n" +
        "A message will be sent to the Raven team indicating that Raven\n" +
        "has been registered for use on this machine.  You should not be\n" +
        "asked to perform this task again.  Purchasing and registering\n" +
        "your copy of Raven helps all users because the licensing fees\n" +
        "that are collected for a purchase of Raven are used to\n" +
        "enhance and support the product.\n\n" +
        "Thank you for your cooperation.";

    /** Creates a new instance of LicenseValidator */
    private LicenseValidator(String serial) {
        // Construction does all the work. Exactly one of valid, expired or clockError becomes
        // true, or none of them if LicenseSerial rejects the serial with
        // InvalidSerialNumberException.
        try {
            LicenseSerial licenseSerial = new LicenseSerial(serial);

            if (licenseSerial.isPerpetual()) {
                valid = true;
                daysRemaining = -1;
            } else {
                Calendar now = Calendar.getInstance();
                Calendar expiration = licenseSerial.getExpirationDate();
                Calendar purchase = licenseSerial.getPurchaseDate();

                // All three times are compared as epoch milliseconds.
                long nowTime = now.getTime().getTime();
                long expirationTime = expiration.getTime().getTime();
                long purchaseTime = purchase.getTime().getTime();

                if (nowTime > expirationTime) {
                    throw new LicenseExpiredException(
                        "License expired on " +
                            expiration.getTime().toString());
                } else if (nowTime < (purchaseTime - 84600000L)) {
                    // The clock may run up to 84600000 ms before the purchase time before this is
                    // flagged.
                    throw new LicenseClockException("Current date/time is too far before purchase date/time.");
                }

                // Remaining milliseconds are divided by one day and rounded up, so any partial day
                // counts: 1.5 days left gives 2, 1 ms left gives 1, and exactly at expiration
                // gives 0 while the license is still valid.
                daysRemaining = (int)Math.ceil((expirationTime-nowTime)/(1000.0*86400.0));
                valid = true;
            }
        }
        catch (LicenseExpiredException e) {
            System.out.println(e.getMessage());
            expired = true;
        }
        catch (LicenseClockException e) {
            System.out.println(e.getMessage());
            clockError = true;
        }
        catch (InvalidSerialNumberException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
    * Returns <code>true</code> if the validator was able to determine
    * that the serial number was valid.
    **/
    private boolean isValid() {
        return valid;
    }

    /**
    * Returns <code>true</code> if the validator was able to determine
    * that the license had expired.
    * @see #isValid
    **/
    private boolean isExpired() {
        return expired;
    }

    /**
    * Returns <code>true</code> if the validator was able to determine
    * that the system clock was inconsistent with the purchase time.
    * @see #isValid
    **/
    private boolean isClockError() {
        return clockError;
    }

    private int getDaysRemaining() {
        return daysRemaining;
    }

    /**
    *   Checks license validation.  If not validated, asks for serial number.
    **/
    public static void checkAndPrompt() {
        // Passing false means a successful registration shows no success dialog; error dialogs
        // still appear.
        promptRegistration(false);
    }

    /**
    * This method is used to verify that the registration file contains
    * a serial number that validates.  This is used to update the application
    * when someone upgrades their license.
    **/
    public static boolean verifyRegistration() {
        boolean result = false;
        File file = new File(registryPath);

        // An existing file is only checked. LicenseState.update(false) is consulted only when no
        // file exists, and if it returns true the file is loaded. loadRegistration returns false
        // for a file that is still absent, which leads to the error dialog.
        if (file.exists()) {
            result = loadRegistration(file);
        } else if (LicenseState.getInstance().update(false)) {
            result = loadRegistration(file);

            if (result) {
                MainFrame.getInstance().handleLicenseEvent("upgraded");
            } else {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    "Your registration could not be verified.\nYou will have an opportunity to register again.",
                    "Registration Error",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }

        return result;
    }

    private static boolean promptRegistration(boolean showDialog) {
        boolean result;
        File file = new File(registryPath);
        String oldSerial = "";
        String newSerial = "";

        // With no file, the serial entered in the dialog is registered directly.
        if (!file.exists()) {
            result = registerSerial(file, RegistrationDialog.getInstance().showDialog(), showDialog);
        } else {
            result = loadRegistration(file);

            if (!result) {
                System.out.println("The registration could not be verified.");

                // The old serial is read only for comparison. Any read failure leaves it empty, so
                // the new entry then goes on to registration.
                try {
                    oldSerial = extractSerial(readRecord(file));
                } catch (Exception ignore) {}

                newSerial = RegistrationDialog.getInstance().showDialog();

                // Entering the same serial that just failed is refused without another validation,
                // and result stays false.
                if (oldSerial.equals(newSerial)) {
                    showDuplicateError();
                } else {
                    result = registerSerial(file, newSerial, showDialog);
                }
            }
        }

        return result;
    }

    private static boolean registerSerial(File file, final String newSerial, boolean showDialog) {
        boolean result = true;
        String name = null;

        try {
            // A null or empty entry returns false without any dialog.
            if ((newSerial == null) ||
                    (newSerial.length() == 0)) {
                return false;
            }

            name = newSerial.trim();

            LicenseSerial licenseSerial = new LicenseSerial(name);
            boolean perpetual = licenseSerial.isPerpetual();

            // The agreement is confirmed before any validation, so declining it never writes the
            // file.
            if (!AgreementCheck.confirm(AgreementCheck.forLicense(perpetual, licenseSerial.hasAgreement()))) {
                showAgreementDeclined();

                return false;
            }

            licenseSerial.getPurchaseDate();
            // This registration time is stored in the record as the last run time.
            Calendar runTime = Calendar.getInstance();
            String email = licenseSerial.getEmail();
            boolean expired = false;

            try {
                checkMajorVersion(licenseSerial);
                validateSerial(name);

                // Reached only when validateSerial returns normally, that is, for a perpetual
                // serial or an unexpired time-limited one.
                MainFrame.getInstance().setLicenseSerial(licenseSerial);
            } catch (LicenseException e) {
                showInvalidSerialError();

                return false;
            } catch (LicenseClockException e) {
                showClockDiscrepancy();

                return false;
            } catch (LicenseExpiredException e) {
                // An expired serial is not rejected here. The record is still written below, then
                // the expired dialog is shown and false is returned.
                expired = true;
            } catch (InvalidSerialNumberException e) {
                showVersionError();

                return false;
            }

            // The record is written with the 'M' marker. RegistrationThread rewrites it with 127
            // only after a successful post.
            boolean written = saveRecord(file, name, runTime.getTime().getTime(), false);

            if (expired) {
                showExpired();

                result = false;
            } else if (written) {
                (new RegistrationThread(email, name, file, false)).start();

                if (showDialog) {
                    JOptionPane.showMessageDialog(
                        MainFrame.getInstance(),
                        "You have successfully registered your " +
                            Application.getAppName() + " license.\n\n" +
                            "Use the \"Check for Updates...\" menu item on the\n" +
                            "Help menu to check for program or documentation updates.\n" +
                            "If you do not want to have Raven automatically check\n" +
                            "for updates each time that the application launches,\n" +
                            "then set raven.updates.automatic=false in the\n" +
                            "RavenPreferences.txt file.",
                        "Successfully Registered",
                        JOptionPane.INFORMATION_MESSAGE
                    );
                }
            } else {
                showUnableToRegister();
            }
        }
        catch (InvalidSerialNumberException e) {
            System.out.println(e.getMessage());
            showInvalidSerialError();
            result = false;
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            showInvalidSerialError();

            result = false;
        }

        return result;
    }

    private static void checkMajorVersion(LicenseSerial licenseSerial)
    throws InvalidSerialNumberException {
        int major = licenseSerial.getMajorVersion();
        licenseSerial.getMinorVersion();

        // Only an older major version is rejected: a license for major 5 passes under application
        // 4 or 5, while a license for major 4 fails under application 5.
        if (major < Application.getMajorVersion()) {
            throw new InvalidSerialNumberException("Major version number of license serial number does not match major version number of application.");
        }
    }

    private static boolean validateSerial(String name)
    throws LicenseException, LicenseClockException, LicenseExpiredException {
        LicenseValidator validator = new LicenseValidator(name);
        boolean result = false;

        // Only a perpetual license returns true. A valid time-limited license puts its days
        // remaining in the title and returns false, which loadRegistration uses to decide whether
        // to check the stored run time.
        if (validator.isValid()) {
            int days = validator.getDaysRemaining();

            if (days == -1) {
                result = true;
            } else {
                showDaysRemaining(days);
            }

            return result;
        } else if (validator.isExpired()) {
            throw new LicenseExpiredException("License has expired");
        } else if (validator.isClockError()) {
            throw new LicenseClockException("Current date/time is too far before purchase date/time.");
        }

        // A serial that LicenseSerial rejected leaves all three flags false and ends up here.
        throw new LicenseException("License could not be validated.");
    }

    private static void showDaysRemaining(int days) {
        // Builds a title suffix such as "[ 1 day remaining ]" or "[ 3 days remaining ]".
        String version = Application.getVersion().concat("  [ " + days + " day" +
            ((days == 1) ? "" : "s") + " remaining ]");
        MainFrame.getInstance().setTitleText(Application.getAppName() + " " + version);
    }

    private static void showInvalidSerialError() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "The serial number used to register " + Application.getAppName() + " is not valid.\n\n" +
                "Please contact support@vendor.example if you\n" +
                "registered for a license and received this message.",
            "Serial Number Error",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showAgreementDeclined() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "You must accept the license agreement before your\n" +
                "license can be completely registered.\n",
            "License Agreement Declined",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showExpired() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "Your license has expired.\n\n" +
                "Please contact support@vendor.example if you\n" +
                "think your license should still be valid.",
            "Expired License",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showClockDiscrepancy() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "Raven has detected a discrepancy between your computer's\n" +
                "system clock and the purchase or expiration date for\n" +
                "your license.  Raven will not launch until the system\n" +
                "clock passes both the time when Raven was purchased and\n" +
                "the time at which Raven was last run.\n\n" +
                "Please contact support@vendor.example if you\n" +
                "think your license should still be valid.",
            "System Clock Discrepancy",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showVersionError() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "Your license is valid for a different version of Raven.\n\n" +
                "Please contact support@vendor.example if you\n" +
                "think your license should still be valid.",
            "Version Error",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showDuplicateError() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "You tried to register again with a serial number\n" +
                "that was already determined to be expired or invalid.\n\n" +
                "Please contact support@vendor.example if you\n" +
                "think your license should still be valid.",
            "Duplicate Serial Number Error",
            JOptionPane.ERROR_MESSAGE
        );
    }

    private static void showUnableToRegister() {
        JOptionPane.showMessageDialog(
            MainFrame.getInstance(),
            "The serial number and license have been validated, but \n" +
                "Raven was unable to write a registration file to disk.\n" +
                "You can continue to use Raven, but you will be asked to\n" +
                "register again the next time you launch the product.\n\n" +
                "Please contact support@vendor.example for assistance.",
            "Unable To Register",
            JOptionPane.WARNING_MESSAGE
        );
    }

    /**
     * The time is written as base-13 digits, right-aligned and zero-padded to 22 bytes.
     * loadRegistration reads it back with Long.valueOf(timeString, 13).
     */
    private static byte[] encodeTime(long time) {
        byte[] record = new byte[22];
        byte[] timeString = Long.toString(time, 13).getBytes();

        for (int i = 0; i < record.length; i++) {
            record[i] = ' ';
        }

        int len = timeString.length;

        // A long needs at most 18 base-13 digits, plus one byte for the sign if negative, so no
        // long value exceeds this limit.
        if (len > 22) {
            throw new RuntimeException("Registration time > 22 digits");
        }

        // For example, time 169 is "100" in base 13, giving 19 '0' bytes followed by "100".
        int end = 22-len;
        int i, j;

        for (int k = 0; k < end; k++) {
            record[k] = '0';
        }

        for (j = 0, i = end; i < 22; i++, j++) {
            record[i] = timeString[j];
        }

        return record;
    }

    private static boolean saveRecord(
        File file,
        String newSerial,
        long time,
        boolean setLastModified
    ) {
        // Record layout: bytes 0-21 hold the run time, byte 22 holds the marker (127 once the
        // server was told, 'M' before that), and bytes 23-127 hold the serial, with zeros after
        // it.
        byte[] record = new byte[128];
        byte[] encodedTime = encodeTime(time);
        int i;

        System.arraycopy(encodedTime, 0, record, 0, 22);

        i = 22;
        // Despite its name, setLastModified only selects the marker byte; the file timestamp is
        // handled below through lastModified.
        record[i++] = setLastModified ? (byte)127 : (byte)'M';

        byte[] buffer = newSerial.getBytes();
        // The serial's bytes must fit in the 105 bytes after the marker; a longer serial makes
        // arraycopy throw.
        System.arraycopy(buffer, 0, record, i, buffer.length);

        boolean ok = false;
        long lastModified = 0;
        boolean alreadyExists = false;

        try {
            // An existing file is overwritten in place, and its modification time is saved first.
            // An IOException from createNewFile leaves ok false, so nothing is written.
            if (file.exists()) {
                alreadyExists = true;
                ok = true;
                lastModified = file.lastModified();

                if (!file.canWrite()) {
                    makeWritable(file);
                }
            } else {
                ok = file.createNewFile();
            }
        }
        catch (IOException e) {
        }

        if (ok) {
            try {
                byte[] data = encodeRecord(record);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();

                // Restores the earlier modification time, so rewriting the record leaves it
                // unchanged; 0 means the file was just created.
                if (lastModified != 0) {
                    file.setLastModified(lastModified);
                }
            } catch (Exception e) {
                // Only a file that this call created is deleted on failure; an existing
                // registration file is kept.
                if (!alreadyExists) {
                    file.delete();
                }

                ok = false;
            }
        }

        return ok;
    }

    /**
     * Runs attrib -r on Windows or chmod +w elsewhere and waits for it to finish. Failures are
     * ignored, and the write that follows returns false if the file is still read-only.
     */
    private static void makeWritable(File dataFile) {
        String command;

        if (Application.isWindows()) {
            command = "attrib -r " + dataFile.getName();
        } else {
            command = "chmod +w " + dataFile.getName();
        }

        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec(command);
            process.waitFor();
        } catch (IOException | InterruptedException ignore) {
        }
    }

    private static byte[] encodeRecord(byte[] serial) {
        byte[] outData = new byte[256];
        // The filler text must be at least 128 bytes long. readRecord compares the decoded filler
        // with the first 128 characters of the same text, so the two copies must stay identical.
        byte[] fill = ("The serial number or license used to\n" +
            "register this product is not correct.\n\n" +
            "Contact support@vendor.example if you purchased\n" +
            "a license and received this message.").getBytes();

        // Interleave the record with 128 filler bytes.

        for (int i = 0; i < 128; i++) {
            // Record bytes go to even offsets and filler bytes to odd ones: record byte 3 goes to
            // offset 6 and filler byte 3 to offset 7.
            outData[2*i] = serial[i];
            outData[2*i+1] = fill[i];
        }

        // So now take your 256-byte record, and mangle
        // it with the purchase message.

        byte[] purchase = purchaseMessage.getBytes();

        // Applying the same XOR again undoes it, which is the first step readRecord takes.
        for (int i = 0; i < 256; i++) {
            outData[i] ^= purchase[i];
        }

        return outData;
    }

    private static byte[] readRecord(File file) throws Exception {
        byte[] inData = new byte[256];
        FileInputStream fis = new FileInputStream(file);
        // The file is expected to hold the 256 bytes that encodeRecord produced.
        fis.read(inData);
        fis.close();

        byte[] purchase = purchaseMessage.getBytes();

        // This undoes the XOR from encodeRecord, and the even/odd split below recovers the record
        // and the filler.
        for (int i = 0; i < 256; i++) {
            inData[i] ^= purchase[i];
        }

        byte[] newData = new byte[128];
        byte[] fill = new byte[128];

        for (int i = 0; i < 128; i++) {
            newData[i] = inData[2*i];
            fill[i] = inData[2*i+1];
        }

        String fillString = new String(fill, 0, 128);

        // The filler check rejects a file that encodeRecord did not write, or one written with a
        // different purchaseMessage. The caller receives a plain Exception.
        if (!fillString.equals((
            "The serial number or license used to\n" +
                "register this product is not correct.\n\n" +
                "Contact support@vendor.example if you purchased\n" +
                "a license and received this message."
        ).substring(0, 128))) {
            throw new Exception("Filler chars don't match.");
        }

        return newData;
    }

    private static String extractSerial(byte[] data) {
        // The serial sits in bytes 23-127. String.trim removes the zero padding left by
        // saveRecord, since it strips every character up to ' '.
        return ( new String(data, 23, 105) ).trim();
    }

    private static boolean loadRegistration(File file) {
        boolean result = false;

        if (!file.exists()) {
            return result;
        }

        byte[] data;
        String timeString;
        String serial = "";
        byte sent = (byte)'M';
        // runTime starts as the current time and is replaced by the stored time only for
        // time-limited licenses.
        long time = Calendar.getInstance().getTime().getTime();
        Long runTime = new Long(time);

        try {
            data = readRecord(file);

            timeString = new String(data, 0, 22);
            sent = data[22];
            serial = extractSerial(data);

            // Only the two marker values that saveRecord writes are accepted.
            if ((sent != 127) && (sent != 'M')) {
                System.out.println("Sent indicator is not correct.");
                throw new Exception("Sent indicator is not correct.");
            }

            LicenseSerial licenseSerial = new LicenseSerial(serial);
            checkMajorVersion(licenseSerial);

            // ok is true only for a perpetual license, so the stored-run-time checks below apply
            // only to time-limited licenses.
            boolean ok = validateSerial(serial);

            if (!ok) {
                // Decodes the 22 base-13 digits; Long.valueOf accepts the leading zeros.
                runTime = Long.valueOf(timeString, 13);
                Calendar expiration = licenseSerial.getExpirationDate();
                long expirationTime = expiration.getTime().getTime();

                // Don't allow past run date once expired!

                if (runTime > expirationTime) {
                    throw new LicenseExpiredException("Stored run time is past license expiration of " +
                        expiration.getTime().toString());
                }

                // Just in case someone played with the system
                // clock to get a license to work!

                if (runTime > (time + 84600000L)) {
                    // The stored run time may be at most 84600000 ms ahead of the current time.
                    throw new LicenseClockException("System clock modified");
                }
            }

            result = true;

            MainFrame.getInstance().setLicenseSerial(licenseSerial);

            // 'M' means the server was never told, so the post is tried again on every load until
            // RegistrationThread rewrites the marker.
            if (sent == 'M') {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(new Date(runTime));
                (new RegistrationThread(licenseSerial.getEmail(), serial, file, false)).start();
            } else if (!ok) {
                // For a time-limited license already reported, stores this launch as the new run
                // time with marker 127, so the next load compares against it.
                saveRecord(file, serial, Calendar.getInstance().getTime().getTime(), true);
            }
        }
        catch (LicenseException e) {
            System.out.println(e.getMessage());
        }
        catch (LicenseExpiredException e) {
            System.out.println(e.getMessage());
            // Rewrites the record with its existing marker. runTime holds the stored time if the
            // expiration came from the run-time check, and the current time if it came from
            // validateSerial.
            saveRecord(file, serial, runTime.longValue(), (sent == 127));
            showExpired();
        }
        catch (InvalidSerialNumberException e) {
            System.out.println(e.getMessage());
            showVersionError();
        }
        catch (LicenseClockException e) {
            System.out.println(e.getMessage());
            showClockDiscrepancy();
        }
        catch (FileNotFoundException e) {
            System.out.println("Registration file does not exist but should.");
        }
        catch (IOException e) {
            System.out.println("Can't read from registration file: " + e.getMessage());
        }
        catch (Exception e) {
            // Any other failure, such as a filler or marker mismatch, leaves result false with
            // only a console message.
            System.out.println("Problem processing registration file: " + e.getMessage());
        }

        return result;
    }

    /**
     * Posts the registration form on its own thread. Only a successful post rewrites the file with
     * marker 127; after a failed post the file keeps 'M', so loadRegistration tries again on the
     * next launch.
     */
    static class RegistrationThread extends Thread {
        private Runnable infoRunnable;
        private Runnable errorRunnable;
        private String userEmail;
        private String serialNumber;
        private boolean showDialog = false;
        private String connectionError;
        private String statusMessage;
        private File licenseFile;

        public RegistrationThread(
            String userEmail,
            String serialNumber,
            File licenseFile,
            boolean showDialog
        ) {
            this.userEmail = userEmail;
            this.serialNumber = serialNumber;
            this.showDialog = showDialog;
            this.licenseFile = licenseFile;

            // Each Runnable reads statusMessage or connectionError when it runs, so those fields
            // must be set before it is queued.
            infoRunnable = new Runnable() {
                public void run() {
                    showMessage(statusMessage);
                }
            };

            errorRunnable = new Runnable() {
                public void run() {
                    showErrorDialog(connectionError, statusMessage);
                }
            };
        }

        public void run() {
            URL remoteURL = null;

            try {
                remoteURL = new URL("http://registration.vendor.example/except/reg.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            FormPoster formPoster = new FormPoster(remoteURL);

            formPoster.addParameter("user_email", userEmail);
            formPoster.addParameter("os", Application.getOsName());
            formPoster.addParameter("serial_number", serialNumber);
            formPoster.addParameter("app_version", Application.getVersion());

            formPoster.encodeParameters();

            try {
                // An IOException from post skips the rewrite below, so the file keeps its marker,
                // and the error texts are stored in the fields.
                formPoster.post();

                if (showDialog) {
                    statusMessage = new String(
                        "Your registration has been processed\n" +
                            "and sent to the Raven team.  Thank you."
                    );

                    ComponentSizer.runLater(infoRunnable);
                }

                // Passing true writes marker 127, which loadRegistration treats as already
                // reported.
                saveRecord(licenseFile, serialNumber, Calendar.getInstance().getTime().getTime(), true);
            }
            catch (IOException e) {
                connectionError =
                    "A connection error was encountered while sending your registration\n" +
                        "to the Raven team.  This may be because your computer is not\n" +
                        "presently connected to the Internet.\n\n" +
                        "There is nothing more that you need to do to register Raven.\n" +
                        "Raven will attempt to complete the registration process in the\n" +
                        "future by sending a message to the Raven team to record your\n" +
                        "registration.  A more descriptive message appears below.\n" +
                        "If you would like to report the error, copy the text and send\n" +
                        "it in an email to bugs@vendor.example.  Thank you.\n\n";

                statusMessage = e.getMessage();
            }
        }

        public void showErrorDialog(String connectionError, String statusMessage) {
            ErrorLog.showDetails(connectionError, statusMessage, MainFrame.getInstance());
        }

        public void showMessage(String statusMessage) {
            JOptionPane.showMessageDialog(
                MainFrame.getInstance(),
                statusMessage,
                "Raven Registration",
                JOptionPane.INFORMATION_MESSAGE
            );
        }
    }
}
