/*
 * Validates license serial numbers and keeps a per-machine registration file recording them.
 * checkRegistration reads and validates an existing file or, when none exists, prompts for a
 * serial number, requires license acceptance, checks version and dates, writes the file and starts
 * a Registration$1 thread to post it. verifyRegistration never prompts; it reads the file, asking
 * LicenseServer to restore it first if it is absent. Each file holds 256 bytes: a 22-digit base-13
 * time, a sent indicator and the serial, interleaved with fixed filler and XORed with
 * purchaseMessage. Instances live only inside validateSerial, where the constructor's flags decide
 * which exception is thrown.
 */
package app.util;

import clo.brp.exception.InvalidSerialNumberException;
import clo.brp.exception.LicenseClockException;
import clo.brp.exception.LicenseException;
import clo.brp.exception.LicenseExpiredException;
import app.raven.Application;
import app.raven.ui.MainFrame;
import app.raven.ui.RegistrationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * This class manages the registration/licensing scheme for Raven.
 */
public class Registration {
    private boolean valid = false;
    private boolean expired = false;
    private boolean clockError = false;
    /**
     * -1 marks a permanent license; otherwise the whole days left, rounded up, and 0 when the
     * constructor did not reach a valid result.
     */
    private int daysRemaining;

    private static boolean initialized = false;

    private static final String registrationFile = SerialNumber.getRegistrationFileName();

    /**
     * Its bytes are also the XOR key used by mixWithKey and readRegistrationFile, which index the
     * first 256 of them, so editing this text makes existing registration files unreadable and it
     * must stay at least 256 bytes long.
     */
    private static final String purchaseMessage =
        new StringBuffer("Thank you for purchasing ").append(Application.getAppName()).append(".\n\n")
            .append("To enable all of the features of Raven, please enter the\n")
            .append("serial number that was sent to you when you purchased Raven.\n")
            .append("A message will be sent to the Raven team indicating that Raven\n")
            .append("has been registered for use on this machine.  You should not be\n")
            .append("asked to perform this task again.  Purchasing and registering\n")
            .append("your copy of Raven helps all users because the licensing fees\n")
            .append("that are collected for a purchase of Raven are used to\n")
            .append("enhance and support the product.\n\n")
            .append("Thank you for your cooperation.").toString();

    /**
     * Sets at most one of valid, expired or clockError; the license exceptions are caught here and
     * turned into flags, which validateSerial converts back into exceptions.
     */
    private Registration(String serialNumber) {
        try {
            SerialNumber sn = new SerialNumber(serialNumber);
            if (sn.isPermanentLicense()) {
                valid = true;
                daysRemaining = -1;  // Infinite
            }
            else {
                Calendar currentDate = Calendar.getInstance();
                Calendar expires = sn.getExpirationDate();
                Calendar purchase = sn.getPurchaseDate();
                long current = currentDate.getTime().getTime();
                long expire  = expires.getTime().getTime();
                long ordered = purchase.getTime().getTime();
                if (current > expire) {
                    throw new LicenseExpiredException("License expired on " + expires.getTime().toString());
                }
                else if (current < ordered - 84600000L) {  // Allow some clock "slop" before the purchase date
                    throw new LicenseClockException("Current date/time is too far before purchase date/time.");
                }
                else {
                    // Example: 36 hours left gives 129600000 / 86400000.0 = 1.5, rounded up to 2
                    // days; any fraction counts as a full day, so 1 ms left still shows 1.
                    daysRemaining = (int)Math.ceil((expire - current) / 86400000.0);
                    valid = true;
                }
            }
        }
        catch(LicenseExpiredException e) {
            System.out.println(e.getMessage());
            expired = true;
        }
        catch(LicenseClockException e) {
            System.out.println(e.getMessage());
            clockError = true;
        }
        catch(InvalidSerialNumberException e) {
            // An unparsable serial leaves all three flags false, which validateSerial reports as a
            // LicenseException.
            System.out.println(e.getMessage());
        }
    }

    private boolean isValid() {
        return valid;
    }

    private boolean isExpired() {
        return expired;
    }

    private boolean isClockError() {
        return clockError;
    }

    private int getDaysRemaining() {
        return daysRemaining;
    }

    public static void checkRegistration() {
        // Passing false means a first-time registration shows no success dialog from acceptSerial.
        loadRegistration(false);
    }

    /**
     * Returns false when the file is missing and LicenseServer reports no restore; when a restore
     * is reported, the restored file goes through the same checks as an existing one and a failure
     * shows a demo-mode error.
     */
    public static boolean verifyRegistration() {
        boolean validated = false;
        File file = new File(registrationFile);
        if (file.exists()) {
            validated = readRegistrationFile(file);
        }
        else {
            if (LicenseServer.getInstance().restoreRegistration(false)) {
                validated = readRegistrationFile(file);
                if (validated) {
                    MainFrame.getInstance().setStatus("upgraded");
                }
                else {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(),
                             "Your registration could not be verified.\nRaven will run in demo mode.",
                             "Registration Error",
                             JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return validated;
    }

    /**
     * A missing file leads to the serial prompt; an existing file that fails validation only
     * prints a line and does not lead to a new prompt here.
     */
    private static boolean loadRegistration(boolean dialogOnSuccess) {
        boolean success = false;
        File file = new File(registrationFile);
        if (!file.exists()) {
            success = acceptSerial(file, dialogOnSuccess);
        }
        else {
            success = readRegistrationFile(file);
            if (!success) {
                System.out.println("The registration could not be verified.");
            }
        }
        return success;
    }

    /**
     * The boolean parameter only decides whether the success dialog appears. License acceptance
     * comes before version and date checks, and the file is written before the expired case
     * returns, so an expired serial still leaves a registration file behind.
     */
    private static boolean acceptSerial(File file, boolean success) {
        Application.getIcon(Application.getSplashImageName());
        String serialStr = RegistrationDialog.getInstance().promptSerial();
        try {
            // A null or empty answer from the prompt returns false without showing any dialog.
            if (serialStr == null || serialStr.length() == 0) {
                return false;
            }
            serialStr = serialStr.trim();
            // A malformed serial throws here and ends in the outer catch, which shows the
            // serial-number error.
            SerialNumber snTemp = new SerialNumber(serialStr);    // First try to get module/type
            boolean permanentLicense = snTemp.isPermanentLicense();

            // licenseType maps the two flags to 0..3, for example a permanent instructional serial
            // gives 2; LicenseAcceptance stores acceptance per type, so its dialog appears once
            // per type.
            boolean accepted = LicenseAcceptance.acceptLicense(
                                 LicenseAcceptance.licenseType(permanentLicense, snTemp.isInstructionalLicense()));
            if (!accepted) {
                showLicenseDeclined();
                return false;
            }

            Calendar purchaseDate = snTemp.getPurchaseDate();
            Calendar runDate = Calendar.getInstance();
            String customerEmail = snTemp.getCustomerEmailAddress();

            boolean expired = false;
            try {
                // Version problems are reported before any date check, as a version error rather
                // than a serial error.
                checkVersion(snTemp);
                // Throws if the license is not valid
                validateSerial(serialStr);
                MainFrame.getInstance().setSerialNumber(snTemp);
            }
            catch(LicenseException e) {
                showSerialError();
                return false;
            }
            catch(LicenseClockException e) {
                showClockError();
                return false;
            }
            catch(LicenseExpiredException e) {
                // An expired license is not rejected yet; execution continues so the file is
                // written with runDate before the expiry dialog and the false result.
                expired = true;
            }
            catch(InvalidSerialNumberException e) {
                showVersionError();
                return false;
            }
            // Write the serial number and the run time to the registration file
            boolean validated = writeRegistrationFile(file, serialStr, runDate.getTime().getTime(), false);
            if (expired) {
                showLicenseExpired();
                return false;
            }
            if (validated) {
                // The thread is created with showSuccessMessage false; this method shows its own
                // dialog instead when its parameter is true.
                new Registration$1(customerEmail, serialStr, file, false).start();
                if (success) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(),
                    "You have successfully registered your Raven license.\n\nUse the \"Check for Updates...\" menu item on the\nHelp menu to check for program or documentation updates.\nIf you do not want to have Raven automatically check\nfor updates each time that the application launches,\nthen set raven.updates.automatic=false in the\nRavenPreferences.txt file.", "Successfully Registered", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else {
                showUnableToRegister();
            }
            // Returns true even when the file could not be written; the user has then been warned
            // by showUnableToRegister.
            return true;
        }
        catch(Exception e) {
            System.out.println(e.getMessage());
            showSerialError();
            return false;
        }
    }

    /**
     * Example with application version 3.1: serial 2.x always fails; a trial serial 3.0 or 4.1
     * fails because both numbers must match exactly; a permanent or instructional serial 3.0 or
     * 4.0 passes.
     */
    private static void checkVersion(SerialNumber sn)
            throws InvalidSerialNumberException {
        int smaj = sn.getMajorVersion();
        int smin = sn.getMinorVersion();

        // User should always have upgraded to new version for major version number.  Minor version number is
        // ignored for permanent and instructional licenses
        if (smaj < Application.getMajorVersion()) {
            throw new InvalidSerialNumberException("Major version number of license serial number does not match major version number of application.");
        }
        else if ((!sn.isPermanentLicense()) && (!sn.isInstructionalLicense()) && 
                 (smaj != Application.getMajorVersion() || (smin != Application.getMinorVersion()))) {
            throw new InvalidSerialNumberException("Major/minor version number of temporary trial license serial number does not match major/minor version number of application.");
        }
    }

    /**
     * Returns true only for a permanent license (daysRemaining -1); a valid time-limited license
     * returns false, which readRegistrationFile reads as "not permanent". Failures are thrown in
     * the order expired, clock, then anything else.
     */
    private static boolean validateSerial(String serialStr)
            throws LicenseException,
                   LicenseClockException,
                   LicenseExpiredException {
        boolean validated = false;
        Registration registration = new Registration(serialStr);
        if (registration.isValid()) {
            int daysRemaining = registration.getDaysRemaining();
            if (daysRemaining == -1) {
                validated = true;
            }
            else {
                showDaysRemaining(daysRemaining);
            }
        }
        else if (registration.isExpired()) {
            throw new LicenseExpiredException("License has expired");
        }
        else if (registration.isClockError()) {
            throw new LicenseClockException("Current date/time is too far before purchase date/time.");
        }
        else {
            throw new LicenseException("License could not be validated.");
        }

        return validated;
    }

    /**
     * Example: if getVersion returns "2.0", 1 day appends "2.0  [ 1 day remaining ]" after the app
     * name and a space in the title, and 5 days gives "[ 5 days remaining ]".
     */
    private static void showDaysRemaining(int daysRemaining) {
        String lengthOfLicense = Application.getVersion()
                .concat(new StringBuffer().append("  [ ").append(daysRemaining).append(" day")
                .append(daysRemaining == 1 ? "" : "s").append(" remaining ]").toString());
                MainFrame.getInstance().updateTitle(new StringBuffer(Application.getAppName()).append(" ")
                .append(lengthOfLicense).toString());
    }

    private static void showSerialError() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            new StringBuffer("The serial number used to register ").append(Application.getAppName()).append(" is not valid.\n\n")
                .append("Please contact helpdesk@product.example if you\n")
                .append("registered for a license and received this message.").toString(),
                "Serial Number Error",
                JOptionPane.ERROR_MESSAGE);
    }

    private static void showLicenseDeclined() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            "You must accept the license agreement before your\nlicense can be completely registered.\n",
            "License Agreement Declined",
            JOptionPane.ERROR_MESSAGE);
    }

    private static void showLicenseExpired() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            "Your license has expired.\n\nPlease contact helpdesk@product.example if you\nthink your license should still be valid.",
            "Expired License",
            JOptionPane.ERROR_MESSAGE);
    }

    private static void showClockError() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            "Raven has detected a discrepancy between your computer's\nsystem clock and the purchase or expiration date for\nyour license.  Raven will not launch until the system\nclock passes both the time when Raven was purchased and\nthe time at which Raven was last run.\n\nPlease contact helpdesk@product.example if you\nthink your license should still be valid.",
            "System Clock Discrepancy",
            JOptionPane.ERROR_MESSAGE);
    }

    private static void showVersionError() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            "Your license is valid for a different version of Raven.\n\nPlease contact helpdesk@product.example if you\nthink your license should still be valid.",
            "Version Error",
            JOptionPane.ERROR_MESSAGE);
    }

    private static void showUnableToRegister() {
        JOptionPane.showMessageDialog(MainFrame.getInstance(), 
            "The serial number and license have been validated, but \nRaven was unable to write a registration file to disk.\nYou can continue to use Raven, but you will be asked to\nregister again the next time you launch the product.\n\nPlease contact helpdesk@product.example for assistance.",
            "Unable To Register",
            JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Example: time 0 becomes "0" in base 13, so the result is 21 '0' bytes followed by '0'; a
     * 12-digit value gets 10 leading zeros. The fixed width lets readRegistrationFile take exactly
     * bytes 0..21 and parse them with Long.valueOf(..., 13), which accepts the leading zeros.
     */
    private static byte[] encodeTime(long time) {
        byte[] encoded = new byte[22];
        byte[] ba = Long.toString(time, 13).getBytes();
        int i = 0;

        // 22 base-13 digits are far more than millisecond time needs.
        //  If the encoded time ever exceeds 22 digits, then encoding
        //  will throw an exception.
        for (int j=0; j<encoded.length; j++) {
            encoded[j] = (byte)' ';
        }

        int rawLength = ba.length;
        if (rawLength > 22) {
            throw new RuntimeException("Registration time > 22 digits");
        }
        int paddedLength = 22 - rawLength;

        for (; i<paddedLength; i++) {
            encoded[i] = (byte)'0';
        }

        for (int j=0; i<22; i++, j++) {
            encoded[i] = ba[j];
        }

        return encoded;
    }

    static boolean saveRegistration(File registrationFile, String serialNumber, long timeStamp, boolean sentToRaven) {
        // Allow access from Registration$1
        return writeRegistrationFile(registrationFile, serialNumber, timeStamp, sentToRaven);
    }

    // Sent indicator stored after the time stamp:
    //  not yet sent to Raven ['M']
    //  sent to Raven [0x7f]
    private static boolean writeRegistrationFile(File registrationFile,
                                                 String serialNumber,
                                                 long timeStamp,
                                                 boolean sentToRaven) {
        // Record layout: bytes 0..21 time, byte 22 sent indicator, bytes 23..127 serial, rest
        // zero; a serial longer than 105 bytes makes the arraycopy below throw.
        byte[] fourColumns = new byte[128];
        byte[] encodedTime = encodeTime(timeStamp);
        System.arraycopy(encodedTime, 0, fourColumns, 0, encodedTime.length);
        int offset = encodedTime.length;
        fourColumns[offset++] = (byte)(sentToRaven ? 0x7f : 'M');
        byte[] bytesToWrite = serialNumber.getBytes();
        System.arraycopy(bytesToWrite, 0, fourColumns, offset, bytesToWrite.length);
        boolean succeeded = false;

        boolean fileExisted = false;
        long lastModifiedTime = 0;
        try {
            if (registrationFile.exists()) {
                fileExisted = true;
                succeeded = true;
                // The old modification time is kept so it can be put back after the rewrite.
                lastModifiedTime = registrationFile.lastModified();
                // Make a read-only registration file writable again
                if (!registrationFile.canWrite()) {
                    makeWritable(registrationFile);
                }
            }
            else {
                // createNewFile returns false if the file appeared in the meantime; an IOException
                // from either branch leaves succeeded false and nothing is written.
                succeeded = registrationFile.createNewFile();
            }
        }
        catch(IOException e) {
        }
        if (succeeded) {
            try {
                byte[] mixedBytes = mixWithKey(fourColumns);

                FileOutputStream fos = new FileOutputStream(registrationFile);
                fos.write(mixedBytes);
                fos.close();

                // Rewriting keeps the file's previous modification time; a newly created file
                // keeps the time of this write.
                if (lastModifiedTime != 0) {
                    registrationFile.setLastModified(lastModifiedTime);
                }
            }
            catch(Exception e) {
                // Only a file this call created is deleted on failure; an existing file is not
                // removed.
                if (!fileExisted) {
                    registrationFile.delete();
                }
                succeeded = false;
            }
        }
        return succeeded;
    }

    /**
     * The command receives only the file's name, not its path, so it is resolved against the
     * process's working directory; its exit status and any exception are ignored.
     */
    private static void makeWritable(File targetFile) {
        String command;
        if (Application.isWindows()) {
            command = new StringBuffer("attrib -r ").append(targetFile.getName()).toString();
        }
        else {
            command = new StringBuffer("chmod +w ").append(targetFile.getName()).toString();
        }
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
        }
        catch(IOException e) {
        }
        catch(InterruptedException ix) {
        }
    }

    // Interleave the record with filler text, then XOR it with the purchase message
    private static byte[] mixWithKey(byte[] twoColumns) {
        // Make key
        byte[] keyBytes = new byte[256];
        byte[] blankBytes =
           "The serial number or license used to\nregister this product is not correct.\n\nContact helpdesk@product.example if you purchased\na license and received this message.".getBytes();
        // Example: record byte 0 goes to position 0 and filler byte 0 to position 1, record byte
        // 127 to 254 and filler byte 127 to 255; only the first 128 filler bytes are used.
        for (int i=0; i<128; i++) {
            keyBytes[2*i] = twoColumns[i];
            keyBytes[2*i+1] = blankBytes[i];
        }

        // Make mixed
        byte[] mixedBytes = new byte[256];
        byte[] hashBytes = purchaseMessage.getBytes();
        for (int i=0; i<256; i++) {
            // XOR with the same key bytes is its own inverse, which is how readRegistrationFile
            // recovers the interleaved record.
            mixedBytes[i] = (byte)(keyBytes[i] ^ hashBytes[i]);
        }

        return mixedBytes;
    }


    /**
     * Undoes mixWithKey, checks the filler, splits out time, indicator and serial, then runs the
     * same version and validateSerial checks as a fresh registration. For time-limited licenses
     * the stored last run time must not be past expiry or too far ahead of now. On success it
     * either posts an unsent registration or refreshes the stored time of a sent time-limited one.
     */
    private static boolean readRegistrationFile(File registrationFile) {
        boolean validated = false;

        byte[] twoColumns = new byte[256];
        String registrationMessage = "";
        byte sent = (byte)'M';
        long currentTime = Calendar.getInstance().getTime().getTime();
        // Defaults to now, so the expiry handler has a time to write even when the stored time was
        // never parsed.
        Long runTime = new Long(currentTime);

        if (!registrationFile.exists()) {
            return validated;
        }

        try {
            FileInputStream fis = new FileInputStream(registrationFile);
            // A single read; any bytes it does not fill stay zero, so a short file ends up failing
            // the filler check.
            fis.read(twoColumns);
            fis.close();

            byte[] hashBytes = purchaseMessage.getBytes();
            for (int i=0; i<256; i++) {
                twoColumns[i] = (byte)(twoColumns[i] ^ hashBytes[i]);
            }

            byte[] keyBytes = new byte[128];
            byte[] blankBytes = new byte[128];
            for (int i=0; i<128; i++) {
                keyBytes[i] = twoColumns[2*i];
                blankBytes[i] = twoColumns[2*i+1];
            }
            // A file not produced by mixWithKey with this key fails here and is reported only as a
            // processing problem.
            if (!new String(blankBytes, 0, 128).equals("The serial number or license used to\nregister this product is not correct.\n\nContact helpdesk@product.example if you purchased\na license and received this message.".substring(0, 128))) {
                throw new Exception("Filler chars don't match.");
            }

            String registrationTime = new String(keyBytes, 0, 22);
            sent = keyBytes[22];
            registrationMessage = new String(keyBytes, 23, keyBytes.length - 23);
            // trim also strips the zero bytes that pad the serial out to 128 bytes.
            registrationMessage = registrationMessage.trim();

            // Make sure the sent indicator is correct.
            if (sent != 0x7f && sent != 'M') {
                System.out.println("Sent indicator is not correct.");
                throw new Exception("Sent indicator is not correct.");
            }

            SerialNumber sn = new SerialNumber(registrationMessage);
            checkVersion(sn);

            // Throws exceptions if the license is not valid
            boolean permanent = validateSerial(registrationMessage);
            if (!permanent) {
                runTime = Long.valueOf(registrationTime, 13);
                // If the stored runtime exceeds the expiration date/time, throw exception
                Calendar expirationDate = sn.getExpirationDate();
                long expires = expirationDate.getTime().getTime();
                // A stored time after expiry fails even if the system clock has been set back
                // before the expiry date.
                if (runTime > expires) {
                    throw new LicenseExpiredException(
                            new StringBuffer("Stored run time is past license expiration of ").append(expirationDate.getTime().toString()).toString());
                }
                // If the stored runtime exceeds the current time, throw exception
                else if (runTime > currentTime + 84600000L) {  // Allow some clock "slop"
                    // Example: a stored time 84600001 ms after now fails, while one 84600000 ms
                    // after now passes.
                    throw new LicenseClockException("System clock modified");
                }
            }
            // If validateSerial() did not throw an exception, set the validate flag
            validated = true;

            MainFrame.getInstance().setSerialNumber(sn);

            // 'M' means no post has succeeded yet; Registration$1 rewrites the file once it does.
            if (sent == 'M') {
                GregorianCalendar runGC = new GregorianCalendar();
                runGC.setTime(new Date(runTime.longValue()));
                // The registration has not been sent to the Raven team yet, so send it
                new Registration$1(sn.getCustomerEmailAddress(), registrationMessage, registrationFile, false).start();
            }
            else {
                // Only sent, time-limited registrations refresh the stored time, so it keeps
                // moving forward; permanent ones are not rewritten on each run.
                if (!permanent) {
                    // Update the last run time of the registration file
                    writeRegistrationFile(registrationFile, registrationMessage, Calendar.getInstance().getTime().getTime(), true);
                }
            }
        }
        catch(LicenseException e) {
            // Prints only; no dialog is shown and the result stays false.
            System.out.println(e.getMessage());
        }
        catch(LicenseExpiredException e) {
            System.out.println(e.getMessage());
            // Keeps the file's sent state and stores runTime, the parsed time when parsing got
            // that far, otherwise the current time.
            writeRegistrationFile(registrationFile, registrationMessage, runTime.longValue(), sent == 0x7f);
            showLicenseExpired();
        }
        catch(LicenseClockException e) {
            System.out.println(e.getMessage());
            showClockError();
        }
        catch(FileNotFoundException e) {
            System.out.println("Registration file does not exist but should.");
        }
        catch(IOException e) {
            System.out.println("Can't read from registration file: " + e.getMessage());
        }
        catch(Exception e) {
            System.out.println("Problem processing registration file: " + e.getMessage());
        }
        return validated;
    }
}
