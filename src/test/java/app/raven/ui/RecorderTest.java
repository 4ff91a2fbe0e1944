/*
 * Tests the audio input path from a raw file to the recorder window and to WAV files. Before the
 * program starts, open writes sixty seconds of interleaved 16-bit stereo frames into IN.raw in the
 * folder that Program.soundDevice returns. The ordered tests share the static recorder field: the
 * first test selects the device and opens the recorder, and the later tests wait for that field
 * before using it. The last test drives an ExportChain writer through record, then checks the
 * tone's zero crossings in the file and the time steps between file names.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.signal.BasicRandomSignalReader;
import app.signal.ExportChain;
import app.signal.Signal;
import dsp.text.BasicTimeFormat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The input device, the recorder window and recording, with ALSA's file plugin
 * reading IN.raw, a 1 kHz tone on the left and silence on the right.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecorderTest {
    /**
     * Set by the first test and read by the later ones; it stays null until then, so those tests
     * wait on it rather than dereference it.
     */
    static AudioRecorderFrame recorder;

    @BeforeAll
    static void open() throws Exception {
        // IN.raw is written in full before Program.start is called, so the whole minute is on disk
        // when the program starts.
        File home = Program.soundDevice();
        try (DataOutputStream in = new DataOutputStream(new FileOutputStream(new File(home, "IN.raw")))) {
            // 44100 * 60 = 2,646,000 frames, one minute at 44.1 kHz; each pass writes one left
            // short and one right short.
            for (int i = 0; i != 44100 * 60; i++) {
                // DataOutputStream writes big-endian, so reverseBytes puts each sample
                // little-endian on disk; the amplitude 16000 stays inside the short range of
                // ±32767.
                in.writeShort(Short.reverseBytes((short) Math.round(16000 * Math.sin(2 * Math.PI * 1000 * i / 44100.0))));
                // Zero is the same in either byte order, so the silent right channel needs no
                // swap.
                in.writeShort(0);
            }
        }
        Program.start(new String[0]);
    }

    @Test
    @Order(1)
    void theDeviceIsListedAndTheRecorderShowsItsInput() throws Exception {
        Program.menuLater("Window", "Select Input Device");
        JDialog devices = Program.waitDialog("Select Audio Input Device");
        // Reads the combo box's first item on the EDT; String.valueOf turns a null item into
        // "null", and the assertion then reports it.
        String listed = Program.edt(() -> String.valueOf(((JComboBox<?>) Program.find(devices, JComboBox.class)).getItemAt(0)));
        assertTrue(listed.contains("default"), listed);
        Program.edt(() -> Program.find(devices, "OK").doClick());
        Program.press("default", "OK");
        Program.menu("Window", "New Recorder");
        // The window that New Recorder opens is taken as the active frame, and the cast requires
        // it to be an AudioRecorderFrame.
        recorder = (AudioRecorderFrame) MainFrame.getInstance().getActiveFrame();
        Signal input = recorder.getSignal();
        // 4410 samples are 0.1 s at 44100 Hz; waiting for more than that lets the read below fill
        // the whole buffer.
        Program.waitFor("a tenth of a second of input", () -> input.getAvailableExtent().getLength() > 4410);
        // The tone arrives: about 100 upward zero crossings in 0.1 s of a 1 kHz sine, mixed to one
        // channel.
        float[][] samples = new float[1][4410];
        // Reads from the start of the available extent into row 0 of samples.
        new BasicRandomSignalReader(input).readSamples(input.getAvailableExtent().getStart(), 4410, samples, 0);
        // Only negative-to-non-negative steps are counted, one per period; the tolerance of 3
        // allows for where the 0.1 s window cuts the first and last periods.
        int crossings = 0;
        for (int i = 1; i != 4410; i++)
            if (samples[0][i - 1] < 0 && samples[0][i] >= 0)
                crossings++;
        assertEquals(100, crossings, 3);
        // After refreshSound on the EDT, the first view's time axis must reach past 0.1 s, the
        // amount of input already waited for.
        Program.edt(() -> recorder.refreshSound());
        assertTrue(recorder.getViews()[0].getTimeAxis().getUpper() > 0.1);
    }

    @Test
    @Order(2)
    void recordingIsRefusedInTheDemo() throws Exception {
        // Waits for the recorder from test 1 instead of dereferencing a null field.
        Program.waitFor("the recorder", () -> recorder != null);
        Program.press("Record", "OK");
        Program.press("Not available in demo version", "OK");
        JButton record = (JButton) Program.find(recorder, "Record...");
        Program.edt(() -> record.doClick());
        // Passes once Program.saw finds the demo text among the messages seen.
        Program.waitFor("the demo warning", () -> Program.saw("not available in the demo version"));
    }

    @Test
    @Order(3)
    void theWriterDrivenAsTheRecordingTaskDrivesItWritesTheInput() throws Exception {
        Program.waitFor("the recorder", () -> recorder != null);
        // Made absolute so the name patterns below hold a full path.
        File folder = new File("recordings").getAbsoluteFile();
        // Clears earlier files so that take0.wav and the part files come from this run; a missing
        // folder gives an empty array.
        for (File old : folder.exists() ? folder.listFiles() : new File[0])
            old.delete();
        // "File" with a length of 0, no limit: one file, until the recording stops.
        record(new BasicTimeFormat(folder + File.separator + "take%1#"), 0, 0, 1000, () -> true);
        // The first file of the take%1# pattern is read back as take0.wav.
        AudioInputStream written = AudioSystem.getAudioInputStream(new File(folder, "take0.wav"));
        // One second of sleep before stopping should give well over 0.1 s of frames.
        assertTrue(written.getFrameLength() > 4410, "frames: " + written.getFrameLength());
        byte[] bytes = written.readAllBytes();
        // WAV data is little-endian; byte offset 2*i is sample i when each frame is one 16-bit
        // channel, as in the mixed input.
        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int crossings = 0;
        for (int i = 1; i != 4410; i++)
            if (data.getShort(2 * i - 2) < 0 && data.getShort(2 * i) >= 0)
                crossings++;
        // The same 100 ± 3 upward crossings as in the live input show that the tone reached the
        // file intact.
        assertEquals(100, crossings, 3);
        // "File Sequence" of 0.2 s files, named by the second: the names step by the file length.
        // Until five files have begun, however slowly the input arrives.
        record(new BasicTimeFormat(folder + File.separator + "part%2.1s"), -1, 8820, 0,
            () -> folder.list((dir, name) -> name.startsWith("part")).length >= 5);
        // Sorted by modification time, not by name, because the seconds in the names wrap at 60.
        File[] parts = folder.listFiles((dir, name) -> name.startsWith("part"));
        Arrays.sort(parts, Comparator.comparingLong(File::lastModified));
        assertTrue(parts.length >= 4, Arrays.toString(parts));
        // Files of 8820 samples last 8820 / 44100 = 0.2 s; adding 60 and taking % 60 handles the
        // wrap, e.g. 59.9 then 0.1 gives (0.1 - 59.9 + 60) % 60 = 0.2.
        for (int i = 1; i != parts.length; i++)
            assertEquals(0.2, (seconds(parts[i]) - seconds(parts[i - 1]) + 60) % 60, 1e-9, Arrays.toString(parts));
    }

    /** Records the recorder's input for a while, and until it has enough, as RecordingTask drives its writer. */
    static void record(BasicTimeFormat name, long maxLength, int fileLength, int millis, BooleanSupplier enough)
        throws Exception {
        ExportChain writer = ExportChain.createWriter("WaveFileWriter", null, name, true, maxLength, fileLength,
            44100, 16);
        // The writer is set up and connected to the recorder's signal, then initialized, then
        // started.
        writer.setStartTime(null);
        writer.setTimeScale(1);
        writer.findFilter("Input").connect(recorder.getSignal());
        writer.initialize();
        writer.start();
        // The sleep sets a minimum duration, and the enough condition then decides when to stop.
        Thread.sleep(millis);
        Program.waitFor("the recording", enough);
        // requestStop followed by await returns only after the writer finishes, so the caller
        // reads completed files.
        writer.requestStop();
        writer.await();
    }

    static double seconds(File part) {
        // Strips the 4-character "part" prefix and the 4-character ".wav" suffix, e.g.
        // "part12.4.wav" gives 12.4.
        return Double.parseDouble(part.getName().substring(4, part.getName().length() - 4));
    }
}
