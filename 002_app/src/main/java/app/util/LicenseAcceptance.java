package app.util;

import app.raven.Application;
import clo.brp.ui.LicenseAgreementDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

/** 
 *  This class creates a modal  dialog that asks for user confirmation
 *  of the appropriate type of license purchased.  Raven stores an
 *  acceptance for each of the four different licenses in the
 *  RavenAcceptance file in the working directory.
 */
public class LicenseAcceptance {

    private LicenseAcceptance() {}

    private static String[] licenseFiles = 
        { "Raven1License-demo.htm", 
          "Raven1License-standard.htm",  
          "Raven1License-instruct-perm.htm", 
          "Raven1License-student-expires.htm" };

    private static String welcomeText = 
        new StringBuffer("\n  Welcome to ").append(Application.getAppName()).append(".  ")
                .append("  To continue, please read the ").toString();

    private static String agreementText =
        " license agreement below and  \n  indicate whether you accept or decline the agreement by pressing one of the buttons.  \n\n";

    private static String[] licenseTexts = 
        { new StringBuffer(welcomeText + "TRIAL" + agreementText).toString(), 
          new StringBuffer(welcomeText + "STANDARD" + agreementText).toString(), 
          new StringBuffer(welcomeText + "INSTRUCTIONAL LAB" + agreementText).toString(), 
          new StringBuffer(welcomeText + "STUDENT" + agreementText).toString()
        };

    /** 
     *  Return whether the user has accepted the license type
     *  indicated by the given argument, showing a modal dialog
     *  with its terms if it has not been accepted yet.
     */ 
    public static boolean acceptLicense(int type) {
        boolean result = true;
        boolean[] alreadyAccepted = readAcceptance();
        if (alreadyAccepted[type]) {
            result = true;
        }
        else {
            LicenseAgreementDialog dlg = new LicenseAgreementDialog(licenseFiles[type], licenseTexts[type]);
            boolean accepted = dlg.isAccepted();
            if (accepted) {
                alreadyAccepted[type] = true;
                writeAcceptance(alreadyAccepted);
            }
            result = accepted;
        }
        return result;
    }

    public static void showLicense(int type) {
        LicenseAgreementDialog dlg = new LicenseAgreementDialog(licenseFiles[type]);
    }
        

    // Get the list of license types that have already been accepted
    private static boolean[] readAcceptance() {
        File acceptanceFile = new File(".", "RavenAcceptance");
        byte[] acceptanceBytes = new byte[4];
        for (int ii=0; ii<acceptanceBytes.length; ii++) {
            acceptanceBytes[ii] = 0;
        }

        try {
            FileInputStream in = new FileInputStream(acceptanceFile);
            in.read(acceptanceBytes);
            in.close();
        }
        catch(FileNotFoundException e) {
        }
        catch(IOException e) {
            System.out.println("Can't read from acceptance file: " + e.getMessage());
        }
        catch(Exception e) {
            System.out.println("Problem processing acceptance file: " + e.getMessage());
        }

        boolean[] acceptance = new boolean[4];
        for (int ii=0; ii<acceptance.length; ii++) {
            acceptance[ii] = (acceptanceBytes[ii] == 1);
        }

        return acceptance;
    }

    // Store the list of license types that have already been accepted
    private static void writeAcceptance(boolean[] acceptance) {
        File acceptanceFile = new File(".", "RavenAcceptance");
        byte[] acceptanceBytes = new byte[4];
        for (int ii=0; ii<acceptance.length; ii++) {
            acceptanceBytes[ii] = (byte)(acceptance[ii] ? 1 : 0);
        }

        try {
            FileOutputStream out = new FileOutputStream(acceptanceFile);
            out.write(acceptanceBytes);
            out.close();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(
                null, "An error was detected while trying to save your\n"
             + "acceptance of the license agreement to disk.\n"
             + "You may be asked to agree to the license again\n"
             + "in the future.  We apologize for the inconvenience.\n",
                 "License Acceptance Error",
                 JOptionPane.WARNING_MESSAGE);
        }
    }

    /** 
     *  Returns the license type as an integer.  License types
     *  are as follows.
     *  0 - demo (trial)
     *  1 - standard
     *  2 - instructional lab
     *  3 - student (limited duration)
     */
    public static int licenseType(boolean isPermanent, boolean isInstructional) {
        int type = 0;

        // Acceptance of four license types is stored
        if (isPermanent) {
            type = isInstructional ? 2 : 1;
        }
        else {
            type = isInstructional ? 3 : 0;
        }

        return type;
    }
}
