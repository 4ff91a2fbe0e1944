/*
 * Runs the start under a security manager that allows every permission, records the first exit
 * status and turns each exit into a SecurityException. The JVM therefore keeps running, and the
 * test can check the status and the decline message afterwards.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Permission;

import org.junit.jupiter.api.Test;

/** Declining the trial licence ends the program with its message. */
class LicenceDeclinedTest {
    @Test
    void decliningTheTrialLicenceEndsTheProgram() throws Exception {
        // -1 marks that no exit was seen; the array lets the anonymous class write the value.
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                if (exit[0] == -1)
                    exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        Program.press("License Agreement", "Decline");
        Program.press("License Agreement Declined", "OK");
        try {
            Program.start(new String[0]);
        } catch (Throwable stopped) {
            // The exit that the test stopped, thrown out of the program's start.
        }
        // Removed before the asserts, so a failing check is not affected by the manager.
        System.setSecurityManager(null);
        assertEquals(0, exit[0]);
        assertTrue(Program.saw("You must accept the trial license agreement"), Program.seen.toString());
    }
}
