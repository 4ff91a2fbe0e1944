/*
 * Opens a 2 s ramp once and drives the running program through its menus and dialogs on the Swing
 * thread. The tests check edits by reading single samples back and comparing them with what the
 * ramp held at a known time. Each test that edits the shared window undoes its edits, and each
 * test that opens another window closes it. This keeps the 2 s ramp in place for the tests that
 * follow.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.selection.Selection;
import app.signal.BasicRandomSignalReader;
import app.signal.Signal;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Channels of multi-channel files, clipboard edits, undo and amplify. */
class EditingTest {
    static File ramp;

    @BeforeAll
    static void open() throws Exception {
        // 2 s at 8 kHz whose every sample tells its own index.
        double[] samples = new double[16000];
        // Sample 0 is -0.8, sample 8000 (at 1 s) is 0, and sample 15999 is just under 0.8, so no
        // two samples are equal.
        for (int i = 0; i != samples.length; i++)
            samples[i] = (i - 8000) / 10000.0;
        ramp = Program.sound("ramp.wav", AudioFileFormat.Type.WAVE, 8000, new double[][] {samples});
        Program.start(new String[] {ramp.getPath()});
    }

    static SignalFrame active() {
        // The ramp's window, or whichever window was brought forward last.
        return (SignalFrame) MainFrame.getInstance().getActiveFrame();
    }

    static void select(SignalFrame frame, double start, double end) throws Exception {
        Program.edt(() -> {
            frame.getSelections().addAtPoint(new Selection.Point(start, 0), new int[] {0});
            frame.getSelections().extendTo(new Selection.Point(end, 0));
        });
    }

    /** The sample at a time, in the file's 16-bit units. */
    static double at(Signal signal, double time) throws Exception {
        float[][] sample = new float[signal.getNumChannels()][1];
        // The time is rounded to the nearest frame, and only channel 0 is read.
        new BasicRandomSignalReader(signal).readSamples(Math.round(time * signal.getFrameRate()), 1, sample, 0);
        return sample[0][0];
    }

    static double original(double time) {
        // The ramp's value at a time, scaled to 16 bits. For example, 0.5 s gives (4000 - 8000) /
        // 10000 * 32767 = -13106.8, which rounds to -13107; 1.0 s gives 0.
        return Math.round((time * 8000 - 8000) / 10000.0 * 32767);
    }

    @Test
    void cutPasteUndoAndRedo() throws Exception {
        SignalFrame frame = active();
        select(frame, 0.5, 1.0);
        Program.menu("Edit", "Cut");
        // Cutting 0.5 to 1.0 s leaves 1.5 s, and what was at 1.0 s now sits at 0.5 s.
        assertEquals(1.5, frame.getSignal().getAvailableExtent().getLength() / 8000.0, 1e-9);
        assertEquals(original(1.0), at(frame.getSignal(), 0.5), 1);
        // Pasted over a selection, the cut half second takes its place, in its own order.
        select(frame, 1.0, 1.25);
        Program.menu("Edit", "Paste");
        Signal pasted = frame.getSignal();
        // 1.5 - 0.25 + 0.5 = 1.75 s. The pasted half second runs from 1.0 to 1.5 s, so 1.4 s holds
        // the original 0.9 s. At 1.5 s comes the cut sound's 1.25 s, which is the original 1.75 s.
        assertEquals(1.75, pasted.getAvailableExtent().getLength() / 8000.0, 1e-9);
        assertEquals(original(0.5), at(pasted, 1.0), 1);
        assertEquals(original(0.9), at(pasted, 1.4), 1);
        assertEquals(original(1.75), at(pasted, 1.5), 1);
        assertEquals("Undo Paste", MainFrame.getInstance().getJMenuBar().getMenu(1).getItem(0).getText());
        Program.menu("Edit", "Undo");
        // One Undo for the paste and one for the cut bring back the whole 2 s ramp.
        Program.menu("Edit", "Undo");
        assertEquals(2.0, frame.getSignal().getAvailableExtent().getLength() / 8000.0, 1e-9);
        assertEquals(original(0.75), at(frame.getSignal(), 0.75), 1);
        Program.menu("Edit", "Redo");
        assertEquals(1.5, frame.getSignal().getAvailableExtent().getLength() / 8000.0, 1e-9);
        // Undoes the redone cut, so that later tests find the full ramp.
        Program.menu("Edit", "Undo");
    }

    @Test
    void soundPastesIntoAnotherWindow() throws Exception {
        SignalFrame first = active();
        select(first, 0.25, 0.5);
        Program.menu("Edit", "Copy");
        MainFrame.getInstance().openFiles(new File[] {ramp}, false);
        Program.idle();
        SignalFrame second = active();
        assertTrue(first != second);
        Program.menu("Edit", "Paste");
        // The copied quarter second is added after the second window's 2 s, so the first copied
        // sample lands at 2.0 s.
        assertEquals(2.25, second.getSignal().getAvailableExtent().getLength() / 8000.0, 1e-9);
        assertEquals(original(0.25), at(second.getSignal(), 2.0), 1);
        Program.edt(() -> second.closeFrame(false));
        // Brings the first window back to the front, so that active() returns the ramp again.
        Program.edt(() -> {
            first.setSelected(true);
            return null;
        });
    }

    @Test
    void amplifyByAFactorOrToAnRmsAmplitudeAndRefuseAnEmptyFactor() throws Exception {
        SignalFrame frame = active();
        select(frame, 1.5, 1.75);
        Program.press("Error", "OK");
        Program.menuLater("Edit", "Amplify");
        JDialog dialog = Program.waitDialog("Amplify Sound");
        Program.edt(() -> {
            ((JTextField) Program.find(dialog, JTextField.class)).setText("");
            Program.find(dialog, "OK").doClick();
        });
        Program.waitFor("the refusal", () -> Program.saw("No multiplication factor is specified."));
        // The dialog stays open after the refusal, so the same dialog is used for the next try.
        assertTrue(dialog.isShowing());
        Program.edt(() -> {
            ((JRadioButton) Program.find(dialog, "Active Selection")).doClick();
            ((JTextField) Program.find(dialog, JTextField.class)).setText("2");
            Program.find(dialog, "OK").doClick();
        });
        Program.waitFor("the amplified sound", () -> frame.isModified());
        Program.idle();
        // 1.6 s lies inside the selection and is doubled, with room for rounding. 1.4 s and 1.8 s
        // lie outside it and are unchanged.
        assertEquals(2 * original(1.6), at(frame.getSignal(), 1.6), 2);
        assertEquals(original(1.4), at(frame.getSignal(), 1.4), 1);
        assertEquals(original(1.8), at(frame.getSignal(), 1.8), 1);
        Program.menu("Edit", "Undo");
        // RMS mode: the selection is scaled until its RMS amplitude is the one typed.
        Signal before = frame.getSignal();
        select(frame, 1.5, 1.75);
        Program.menuLater("Edit", "Amplify");
        JDialog rms = Program.waitDialog("Amplify Sound");
        Program.edt(() -> {
            AbstractButton mode = Program.find(rms, "Make RMS amplitude of active selection:");
            mode.doClick();
            // The RMS value field is taken as the component right after the mode button in the
            // button's row.
            Component[] row = mode.getParent().getComponents();
            ((JTextField) row[Arrays.asList(row).indexOf(mode) + 1]).setText("1000");
            ((JRadioButton) Program.find(rms, "Active Selection")).doClick();
            Program.find(rms, "OK").doClick();
        });
        // Waits until the window's signal has been replaced by the scaled one.
        Program.waitFor("the sound at the RMS amplitude", () -> frame.getSignal() != before);
        double sum = 0;
        // Frames 12000 to 13999 are the 2000 frames from 1.5 to 1.75 s. The expected sample is the
        // original one times 1000 over the selection's RMS amplitude.
        for (int i = 12000; i != 14000; i++)
            sum += Math.pow(original(i / 8000.0), 2);
        assertEquals(original(1.6) * 1000 / Math.sqrt(sum / 2000), at(frame.getSignal(), 1.6), 2);
        Program.menu("Edit", "Undo");
    }

    @Test
    void aListOfStereoFilesOpensOnlyTheChosenChannel() throws Exception {
        double[] left = Program.tone(8000, 1, 500, 0, 1);
        double[] right = new double[8000];
        // Both files are 1 s long, with a tone on the left channel and silence on the right.
        File a = Program.sound("a.wav", AudioFileFormat.Type.WAVE, 8000, new double[][] {left, right});
        File b = Program.sound("b.wav", AudioFileFormat.Type.WAVE, 8000, new double[][] {left, right});
        File list = new File("list.txt").getAbsoluteFile();
        try (FileWriter out = new FileWriter(list)) {
            out.write("a.wav\nb.wav\n");
        }
        Program.menuLater("File", "Open...");
        String types = Arrays.stream(OpenFileChooser.getInstance().getChoosableFileFilters())
            .map(type -> type.getDescription()).toList().toString();
        // The Open dialog's file types must include MP3 and FLAC.
        assertTrue(types.contains("MPEG3 Files") && types.contains("Flac Files"), types);
        Program.choose(list, null);
        JDialog dialog = Program.waitDialog("Multiple Channels Available");
        Program.edt(() -> {
            ((javax.swing.JComboBox<?>) Program.find(dialog, javax.swing.JComboBox.class)).setSelectedIndex(1);
            Program.find(dialog, "OK").doClick();
        });
        Program.waitFor("the sequence window", () -> active() != null && active().getName().equals("list.txt"));
        Signal sequence = active().getSignal();
        assertEquals(1, sequence.getNumChannels());
        // Two 1 s files in sequence make 2 s of one channel.
        assertEquals(2.0, sequence.getAvailableExtent().getLength() / 8000.0, 1e-9);
        // The right channel is silent; the left one is not.
        for (double t = 0.1; t < 2; t += 0.37)
            assertEquals(0, at(sequence, t), 1e-9);
        Program.edt(() -> active().closeFrame(false));
    }
}
