/*
 * Checks that the workspace (its windows, their bounds, selection, zoom and drawn view) survives
 * saving and loading the state file, that a workspace preset is refused in the demo yet a saved
 * one reapplies, and that closing the main window asks about unsaved changes before it exits. The
 * tests run in @Order and share the windows that @BeforeAll opens: the first restores both
 * windows, the second leaves only first.wav open, and the third edits that window and quits.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.raven.Preferences;
import app.selection.Selection;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.Permission;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The workspace kept over a restart, workspace presets, and quitting. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkspaceTest {
    /**
     * The two sounds opened at the start; second is reopened in the preset test.
     */
    static File first, second;

    @BeforeAll
    static void open() throws Exception {
        first = Program.sound("first.wav", AudioFileFormat.Type.WAVE, 22050,
            new double[][] {Program.tone(22050, 2, 440, 0, 2)});
        second = Program.sound("second.wav", AudioFileFormat.Type.WAVE, 22050,
            new double[][] {Program.tone(22050, 2, 880, 0, 2)});
        // The Presets folder is created if absent and emptied, so the preset test can count on
        // zero files after the demo refuses.
        new File("Presets").mkdirs();
        for (File preset : new File("Presets").listFiles())
            preset.delete();
        Program.start(new String[] {first.getPath(), second.getPath()});
    }

    /**
     * The first open window whose name matches, or null when none does.
     */
    static SignalFrame window(String name) {
        for (SignalFrame frame : SoundWindowTest.windows(MainFrame.getInstance()))
            if (frame.getName().equals(name))
                return frame;
        return null;
    }

    @Test
    @Order(1)
    void theLayoutIsBackAfterQuitAndRestart() throws Exception {
        SignalFrame frame = window("second.wav");
        Program.edt(() -> {
            // Bounds, a committed selection and a zoom are all changed so each can be checked
            // after the restart.
            frame.setBounds(120, 80, 500, 360);
            frame.getSelections().addAtPoint(new Selection.Point(0.5, 0), new int[] {0});
            frame.getSelections().extendTo(new Selection.Point(1.25, 0));
            // Committing the selection locks it, checked after the restart with isLocked.
            SignalFrame.commitSelection(frame);
            frame.zoomIn();
        });
        // The time axis position after zoomIn is kept to compare with the restored window's.
        double position = frame.getViews()[0].getTimeAxis().getPosition();
        // idle lets pending work settle before the view's image is taken.
        Program.idle();
        BufferedImage before = Program.edt(() -> SignalView.imageOf(frame.getViews()[0].getComponent()));
        // Quitting keeps the workspace in the state file; the next start reads it back.
        assertTrue(Program.edt(() -> MainFrame.getInstance().canClose()));
        assertTrue(Preferences.save());
        assertTrue(SoundWindowTest.windows(MainFrame.getInstance()).isEmpty());
        assertTrue(Preferences.load());
        // finishStartup reopens the windows the loaded state lists.
        MainFrame.getInstance().finishStartup();
        Program.idle();
        SignalFrame restored = window("second.wav");
        assertNotNull(restored);
        assertNotNull(window("first.wav"));
        assertEquals(new Rectangle(120, 80, 500, 360), restored.getBounds());
        assertEquals(0.5, restored.getSelections().getCurrent().getStart(), 1e-9);
        assertEquals(1.25, restored.getSelections().getCurrent().getEnd(), 1e-9);
        assertTrue(restored.getSelections().getCurrent().isLocked());
        assertEquals(position, restored.getViews()[0].getTimeAxis().getPosition(), 1e-9);
        // The view shows its data and its axes as it did before quitting.
        BufferedImage after = Program.edt(() -> SignalView.imageOf(restored.getViews()[0].getComponent()));
        // Zero differing pixels: the restored view draws just as before.
        assertEquals(0, SoundWindowTest.difference(before, after));
    }

    @Test
    @Order(2)
    void aPresetIsRefusedInTheDemoAndASavedOneReapplies() throws Exception {
        // Answer for the demo's refusal, set before the save that raises it.
        Program.press("Not available in demo version", "OK");
        Program.menuLater("File", "Save Workspace Preset");
        javax.swing.JDialog ask = Program.waitDialog("Save Workspace Preset");
        Program.edt(() -> {
            ((javax.swing.JTextField) Program.find(ask, javax.swing.JTextField.class)).setText("Mine");
            Program.find(ask, "OK").doClick();
        });
        Program.waitFor("the demo warning", () -> Program.saw("not available in the demo version"));
        // No preset file was written.
        assertEquals(0, new File("Presets").listFiles().length);
        // A preset as a registered user saves it: only the first window.
        Program.edt(() -> window("second.wav").closeFrame(false));
        MainFrame.State state = Program.edt(() -> MainFrame.getInstance().getState2());
        // The file name less its .workspace extension is what the menu shows.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("Presets/Only first.workspace"))) {
            out.writeObject(state);
        }
        // second.wav is reopened so applying the preset has a window to close.
        MainFrame.getInstance().openFiles(new File[] {second}, false);
        Program.idle();
        assertEquals(2, SoundWindowTest.windows(MainFrame.getInstance()).size());
        JMenu presets = Program.edt(() -> {
            JMenu menu = (JMenu) Program.menuItem("File", "Apply Workspace Preset");
            ((clo.brp.ui.DynamicMenu) menu).refreshItems();
            return menu;
        });
        assertEquals("Only first", presets.getItem(0).getText());
        // Applying the preset closes the window it does not list, leaving first.wav alone.
        Program.edt(() -> presets.getItem(0).doClick());
        Program.idle();
        List<SignalFrame> windows = SoundWindowTest.windows(MainFrame.getInstance());
        assertEquals(1, windows.size());
        assertEquals("first.wav", windows.get(0).getName());
    }

    @Test
    @Order(3)
    void closingTheMainWindowAsksAboutChangesThenQuits() throws Exception {
        SignalFrame frame = window("first.wav");
        // Deleting from 0.5 to 1.0 marks the window modified, so closing asks to save.
        PlaybackTest.select(frame, 0.5, 1.0);
        Program.menu("Edit", "Delete");
        assertTrue(frame.isModified());
        int[] exit = {-1};
        // The security manager turns System.exit into a SecurityException and records its status;
        // its empty checkPermission lets everything else through.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        // With Cancel, nothing closes and no exit is recorded, so exit stays -1.
        Program.press("Save changes?", "Cancel");
        // The window-closing handler is driven directly, with a null event.
        Program.edt(() -> new MainFrame$1(MainFrame.getInstance()).windowClosing(null));
        assertTrue(Program.saw("Would you like to save your changes?"));
        assertEquals(-1, exit[0]);
        assertTrue(frame.isVisible());
        // The Cancel answer is dropped before No is set for the second close.
        Program.forget("Save changes?");
        Program.press("Save changes?", "No");
        // Deleted first, so the state file's existence afterwards shows this close wrote it.
        new File(".RavenLiteState").delete();
        Program.edt(() -> {
            try {
                new MainFrame$1(MainFrame.getInstance()).windowClosing(null);
            } catch (SecurityException e) {
                // The exit the test stopped.
            }
        });
        // Removed before the asserts, so a failing assert does not leave exits intercepted.
        System.setSecurityManager(null);
        // With No, the program exits with status 0 and the window closes.
        assertEquals(0, exit[0]);
        assertFalse(frame.isVisible());
        assertTrue(new File(".RavenLiteState").exists());
    }
}
