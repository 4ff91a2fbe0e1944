/*
 * Routes Java Sound's default device to ALSA's file plugin and opens a 60 s tone and a stereo file
 * whose right channel is the left negated. play deletes OUT.raw, plays from the Play menu, waits
 * for selectionMode 0, and reads the file back, checking that each right sample mirrors the left.
 * The first test plays a selection forwards, reversed and at double rate. The stop test switches
 * to the other window and selects frame again at the end, so tests that follow still play from
 * frame.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.selection.Selection;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.TreeSet;

import javax.sound.sampled.AudioFileFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Playing through Java Sound's default device, ALSA's file plugin writing OUT.raw. */
class PlaybackTest {
    static File out;
    static double[] left, right;
    static SignalFrame frame;

    @BeforeAll
    static void open() throws Exception {
        // soundDevice returns HOME, where the plugin writes OUT.raw.
        out = new File(Program.soundDevice(), "OUT.raw");
        left = new double[44100];
        right = new double[44100];
        for (int i = 0; i != left.length; i++) {
            // A sawtooth repeating every 1000 frames from -0.5 up to 0.499; e.g. i = 1250 gives
            // 250 / 1000 - 0.5 = -0.25.
            left[i] = (i % 1000) / 1000.0 - 0.5;
            right[i] = -left[i];
        }
        File wav = Program.sound("ramps.wav", AudioFileFormat.Type.WAVE, 44100, new double[][] {left, right});
        // 60 s, as long as a sound may be without paging.
        File longer = Program.sound("long.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 60, 440, 0, 60)});
        Program.start(new String[] {longer.getPath(), wav.getPath()}, "raven.playback.displayUpdateRate=1000");
        frame = (SignalFrame) MainFrame.getInstance().getActiveFrame();
    }

    static void select(SignalFrame frame, double start, double end) throws Exception {
        Program.edt(() -> {
            frame.getSelections().addAtPoint(new Selection.Point(start, 0), new int[] {0});
            frame.getSelections().extendTo(new Selection.Point(end, 0));
        });
    }

    /** Plays with the menu item and waits until playback is over; returns the left channel played. */
    static short[] play(String item) throws Exception {
        out.delete();
        Program.menu("Play", item);
        Program.waitFor("the end of playback", () -> frame.selectionMode == 0);
        // Each frame is four bytes, left then right, as 16-bit little-endian, matching the
        // plugin's S16_LE stereo format.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A trailing partial frame, if any, is dropped by the integer division.
        short[] played = new short[bytes.capacity() / 4];
        for (int i = 0; i != played.length; i++) {
            played[i] = bytes.getShort(4 * i);
            // A tolerance of 1 allows for rounding, since Program.sound rounds each channel
            // separately: Math.round(0.5) is 1 but Math.round(-0.5) is 0.
            assertEquals(-played[i], bytes.getShort(4 * i + 2), 1, "right channel at " + i);
        }
        return played;
    }

    @Test
    void theSelectionPlaysForwardsAndReversed() throws Exception {
        select(frame, 0.25, 0.5);
        short[] forwards = play("Play");
        // Expected frames come from the selection as stored; 0.25 to 0.5 s at 44100 Hz gives first
        // 11025 and count 11025.
        int first = (int) Math.round(frame.getSelections().getCurrent().getStart() * 44100);
        int count = (int) Math.round(frame.getSelections().getCurrent().getEnd() * 44100) - first;
        assertEquals(count, forwards.length, 1);
        for (int i = 0; i < forwards.length; i += 97)
            assertEquals(left[first + i] * 32767, forwards[i], 2, "frame " + i);
        short[] backwards = play("Reverse Play");
        assertEquals(forwards.length, backwards.length, 1);
        for (int i = 0; i < backwards.length; i += 97)
            assertEquals(forwards[forwards.length - 1 - i], backwards[i], 2, "frame " + i);
        // At twice the rate the device, resampling to its own 44.1 kHz, gets about half the frames
        // (its converter pads the last period).
        javax.swing.JToolBar bar = SignalToolBars.getToolBar("Play");
        // The rate field is taken to be the last component of the Play toolbar.
        javax.swing.JTextField rate = (javax.swing.JTextField) bar.getComponent(bar.getComponentCount() - 1);
        Program.edt(() -> rate.setText("2"));
        short[] faster = play("Play");
        assertTrue(faster.length > 0.45 * forwards.length && faster.length < 0.7 * forwards.length,
            faster.length + " of " + forwards.length);
        // Put back so later plays run at normal rate.
        Program.edt(() -> rate.setText("1"));
    }

    @Test
    void stopEndsPlaybackEarlyAndTheCursorMovesMeanwhile() throws Exception {
        SignalFrame sixty = otherFrame();
        Program.edt(() -> {
            sixty.setSelected(true);
            // Returning null picks the Callable overload of edt, whose call may throw checked
            // exceptions.
            return null;
        });
        out.delete();
        TreeSet<Double> cursor = new TreeSet<>();
        Program.menuLater("Play", "Play");
        // Polls about every millisecond, at most 2000 times, until playback has ended and a cursor
        // time has been seen; the TreeSet keeps only distinct times.
        for (int i = 0; i != 2000 && (sixty.selectionMode != 0 || cursor.isEmpty()); i++) {
            double time = sixty.getPlaybackTime();
            if (!Double.isNaN(time))
                cursor.add(time);
            // Stop is chosen once two distinct cursor times show that playback is under way.
            if (cursor.size() == 2)
                Program.menu("Play", "Stop");
            Thread.sleep(1);
        }
        Program.waitFor("the end of playback", () -> sixty.selectionMode == 0);
        assertTrue(cursor.size() >= 2, "cursor positions " + cursor);
        // The whole 60 s would be 60 × 44100 × 4 = 10,584,000 bytes.
        assertTrue(out.length() < 60 * 44100 * 4, "played " + out.length() + " bytes");
        Program.edt(() -> {
            // Selects the ramps window again so later plays use it.
            frame.setSelected(true);
            return null;
        });
    }

    static SignalFrame otherFrame() throws Exception {
        // Takes the content pane's second component as the container holding the signal windows,
        // and returns the first one other than frame.
        for (java.awt.Component c : ((java.awt.Container) MainFrame.getInstance().getContentPane().getComponent(1)).getComponents())
            if (c instanceof SignalFrame && c != frame)
                return (SignalFrame) c;
        throw new AssertionError("no second window");
    }
}
