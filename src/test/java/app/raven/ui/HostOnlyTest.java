/*
 * Starts the program with Java Sound routed to the ALSA file device, on a machine without the
 * media library that the prompts ask for, and checks the branches taken when it is absent.
 * Program.start registers an answer for the not-detected prompt. The first test drops that answer
 * so it can tick the box itself, then checks that the stored preference stops the prompt from
 * showing on a second call. The other tests open a generated file named clip.mp4 and run the
 * console probe with System.out captured.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.raven.Application;
import app.raven.Preferences;
import app.raven.config.plugin.JavaSoundInputSupportTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The QuickTime prompts, opening a sound through QuickTime and the console probe, on a machine
 * without QuickTime: the code takes its own "not available" branches.
 */
class HostOnlyTest {
    @BeforeAll
    static void start() throws Exception {
        Program.soundDevice();
        Program.start(new String[0]);
    }

    @Test
    void theQuickTimePromptShowsAndDoNotAskAgainIsKept() throws Exception {
        assertTrue(Program.saw("QuickTime for Java was not detected"));
        // Without this, the watcher could click the button before the checkbox is ticked.
        Program.forget("QuickTime Not Detected");
        // Shown through invokeLater so this thread stays free to wait for the dialog and answer
        // it.
        SwingUtilities.invokeLater(() -> Application.initQuickTime(MainFrame.getInstance()));
        JDialog prompt = Program.waitDialog("QuickTime Not Detected");
        Program.edt(() -> {
            ((JCheckBox) Program.find(prompt, "Do not ask me again")).setSelected(true);
            Program.find(prompt, "Just Run Raven").doClick();
        });
        // Lets the click's handler run and store the preference before it is read.
        Program.idle();
        assertFalse(Preferences.getBoolean("prompt.quicktime.install", true));
        SwingUtilities.invokeLater(() -> Application.initQuickTime(MainFrame.getInstance()));
        // A fixed wait is used because the check is that nothing shows, so there is no condition
        // to poll for.
        Thread.sleep(1000);
        assertFalse(Program.edt(() -> prompt.isShowing()));
        assertFalse(Application.isQuickTimeAvailable());
    }

    @Test
    void anMp4FileSaysItNeedsQuickTime() throws Exception {
        // The file is written in the working directory under its absolute path.
        File mp4 = new File("clip.mp4").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0,
                'M', '4', 'A', ' ', 'm', 'p', '4', '2', 0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
        // The OK rule closes the message dialog once it shows, and waitFor accepts either of the
        // two wordings.
        Program.press("Open", "OK");
        MainFrame.getInstance().openFiles(new File[] {mp4}, false);
        Program.waitFor("the message", () -> Program.saw("could be opened only through QuickTime")
            || Program.saw("can be opened only through QuickTime"));
    }

    @Test
    void theConsoleProbeListsThisMachinesMixers() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends every println to the buffer before the check reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            JavaSoundInputSupportTest.main(new String[0]);
        } catch (IllegalArgumentException e) {
            // As the probe says, a line that cannot open with the first format it reports (here
            // one with unspecified sizes) ends it, after the mixers are printed.
        } finally {
            // Restored in finally, so System.out comes back even if the probe throws something
            // other than the expected exception.
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("Mixer info:") && printed.toString().contains("default"),
            printed.toString());
    }
}
