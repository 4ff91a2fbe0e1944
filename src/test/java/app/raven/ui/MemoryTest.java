/*
 * Opens two generated WAVE files of 3 s and 1 s and the Memory Manager window, then reads its
 * table on the event thread. rows() gives each row as its first two columns joined by a space, and
 * select highlights a row by name. The first test removes rows and closes second.wav's window,
 * while the second drives the heap-size dialog, with rules answering its message and restart
 * prompts.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.util.MemoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Memory Manager and the maximum heap size. */
class MemoryTest {
    @BeforeAll
    static void open() throws Exception {
        // A 440 Hz tone fills the whole file, from 0 s to its full length.
        File a = Program.sound("first.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 3, 440, 0, 3)});
        File b = Program.sound("second.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 1, 440, 0, 1)});
        Program.start(new String[] {a.getPath(), b.getPath()});
        Program.menu("Window", "Memory Manager");
    }

    static List<String> rows() throws Exception {
        return Program.edt(() -> {
            JTable table = (JTable) Program.find(MemoryManager.getInstance().getContentPane(), JTable.class);
            List<String> rows = new ArrayList<>();
            // Column 0 holds the name and column 1 the size, e.g. "first.wav 517".
            for (int r = 0; r != table.getRowCount(); r++)
                rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1));
            return rows;
        });
    }

    /** Highlights the first row of that name. */
    static void select(String name) throws Exception {
        Program.edt(() -> {
            JTable table = (JTable) Program.find(MemoryManager.getInstance().getContentPane(), JTable.class);
            // Scanning backwards, each match resets the selection, so the one left is the first
            // row of that name.
            for (int r = table.getRowCount() - 1; r >= 0; r--)
                if (String.valueOf(table.getValueAt(r, 0)).equals(name))
                    table.setRowSelectionInterval(r, r);
        });
    }

    @Test
    void theWindowsAndTheirBuffersAreListedUntilRemoved() throws Exception {
        List<String> rows = rows();
        // Sizes in KB: 4 bytes a sample, 3 s and 1 s at 44.1 kHz.
        assertTrue(rows.contains("first.wav 517"), rows.toString());
        // 1 s gives 176400 bytes, which is 172.27 KB, so the shown 173 fits a size rounded up; 3 s
        // gives 529200 bytes, or 516.8 KB.
        assertTrue(rows.contains("second.wav 173"), rows.toString());
        assertTrue(rows.contains("Sound 517"), rows.toString());
        // A sound buffer's row cannot be removed on its own: Remove does nothing there.
        select("Sound");
        Program.edt(() -> Program.find(MemoryManager.getInstance(), "Remove").doClick());
        Program.idle();
        // A click that threw would raise the program's error dialog, whose title holds this word.
        assertFalse(Program.saw("Unrecoverable"), Program.seen.toString());
        assertTrue(rows().contains("Sound 517"));
        // Remove on the highlighted window closes it, and its rows go.
        select("second.wav");
        Program.edt(() -> Program.find(MemoryManager.getInstance(), "Remove").doClick());
        // rows() may throw while the window closes, so the poll counts a failure as not yet done.
        Program.waitFor("the window to close", () -> {
            try {
                return !rows().toString().contains("second.wav");
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(EditingTest.active().getName().equals("second.wav"));
        assertTrue(rows().toString().contains("first.wav"));
    }

    @Test
    void anEmptyHeapSizeIsRefusedAndAValidOneIsWrittenOrRefusedByTheCode() throws Exception {
        // Registered before the dialog opens, so the watcher answers the outcome message and the
        // restart question.
        Program.press("Maximum Heap Size Unchanged", "OK");
        Program.press("Restart", "No");
        // invokeLater keeps this thread free to wait for the dialog that the click opens.
        javax.swing.SwingUtilities.invokeLater(() -> Program.find(MemoryManager.getInstance(), "Configure...").doClick());
        JDialog dialog = Program.waitDialog("Configure Maximum Heap Size");
        JTextField field = (JTextField) Program.find(dialog, JTextField.class);
        // The field takes neither text nor a size below its minimum of 1; empty, it is refused.
        Program.edt(() -> field.setText("abc"));
        // The field rejects the text and stays empty.
        assertEquals("", field.getText());
        Program.edt(() -> field.setText("0"));
        assertEquals("", field.getText());
        Program.edt(() -> Program.find(dialog, "OK").doClick());
        Program.waitFor("the refusal", () -> Program.saw("Reconfiguration of the maximum heap"));
        // The refusal leaves the dialog open for another value.
        assertTrue(dialog.isShowing());
        // On Linux the size goes to the Windows launcher files, which this machine lacks.
        Program.seen.clear();
        Program.edt(() -> {
            field.setText("256");
            Program.find(dialog, "OK").doClick();
        });
        Program.waitFor("the answer", () -> Program.saw("Reconfiguration of the maximum heap")
            || Program.saw("reconfigured"));
        // The success message must show exactly when the launcher file exists in the working
        // directory.
        assertEquals(new File("RavenLiteLauncher.lax").exists(), Program.saw("reconfigured"));
    }
}
