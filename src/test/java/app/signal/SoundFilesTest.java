/*
 * Checks that sound files read into signals with the right rate, length and samples, from WAVE,
 * AIFF, AU, AIFC, a Canary MacBinary file, FLAC and MP3, that bad input gives the program's own
 * exceptions, that a list of files opens as one sequence, and that the export writer writes six
 * PCM formats and decimates. @BeforeAll starts the program and writes a two-channel reference
 * file. Each test then builds files from frames, opens them as AudioFileSignal and compares them
 * through read, which scales samples to -1 to 1, and assertSamples. pascal, resourceFork and write
 * build the AIFC and Canary files byte by byte.
 */
package app.signal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.raven.ui.Program;
import clo.brp.exception.AudioFormatException;
import clo.brp.exception.AudioFileMismatchException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import dsp.text.BasicTimeFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.sourceforge.javaflacencoder.FLAC_FileEncoder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reading sound files, and the writer in all its formats, on the data side. */
class SoundFilesTest {
    /**
     * The reference samples, one array per channel, both from Program.tone at 22050; every check
     * compares against them.
     */
    static double[][] frames;
    /**
     * The reference written as WAVE, reused by the list and writer tests.
     */
    static File wav;

    @BeforeAll
    static void start() throws Exception {
        // Reading sound files goes through the program's start, which runs the demo first.
        Program.start(new String[0]);
        frames = new double[][] {Program.tone(22050, 1, 500, 0, 1), Program.tone(22050, 1, 3000, 0.25, 0.75)};
        wav = Program.sound("source.wav", AudioFileFormat.Type.WAVE, 22050, frames);
    }

    /** The samples of a signal, channel by channel, in -1 to 1. */
    static float[][] read(Signal signal) throws Exception {
        // The whole available extent is read at once into one array per channel.
        int length = (int) signal.getAvailableExtent().getLength();
        float[][] samples = new float[signal.getNumChannels()][length];
        new BasicRandomSignalReader(signal).readSamples(0, length, samples, 0);
        // Sample values span the format's range, such as -32768 to 32767 or 0 to 255.
        double lower = signal.getSampleAxis().getLowerBound();
        // half is half the span of sample values, so (s - lower - half) / half maps the range onto
        // -1 to 1. For 16 bits, lower = -32768 and half = (32767 + 32768 + 1) / 2 = 32768, so s
        // becomes s / 32768; for 8 bits, 0 to 255 gives half = 128, and 255 becomes 127 / 128.
        double half = (signal.getSampleAxis().getUpperBound() - lower + 1) / 2;
        for (float[] channel : samples)
            for (int i = 0; i != length; i++)
                channel[i] = (float) ((channel[i] - lower - half) / half);
        return samples;
    }

    /**
     * Channel count and the first channel's length must match; samples are compared at every
     * seventh frame, each within precision, naming the channel and frame on failure.
     */
    static void assertSamples(double[][] expected, float[][] actual, double precision, String what) {
        assertEquals(expected.length, actual.length, what);
        assertEquals(expected[0].length, actual[0].length, what);
        for (int c = 0; c != expected.length; c++)
            for (int i = 0; i < expected[c].length; i += 7)
                assertEquals(expected[c][i], actual[c][i], precision, what + " channel " + c + " frame " + i);
    }

    @Test
    void filesOfEachFormatReadWithTheirRateChannelsAndSamples() throws Exception {
        Object[][] types = {{AudioFileFormat.Type.WAVE, "wav"}, {AudioFileFormat.Type.AIFF, "aif"},
            {AudioFileFormat.Type.AU, "au"}};
        for (Object[] type : types) {
            File file = Program.sound("read." + type[1], (AudioFileFormat.Type) type[0], 22050, frames);
            AudioFileSignal signal = new AudioFileSignal(file, 1.0, 0);
            assertEquals(22050, signal.getFrameRate(), 1e-9, file.getName());
            assertSamples(frames, read(signal), 1e-4, file.getName());
        }
        // 8-bit unsigned WAVE, written by Java Sound.
        ByteBuffer bytes = ByteBuffer.allocate(frames[0].length);
        for (int i = 0; i != frames[0].length; i++)
            bytes.put((byte) (Math.round(frames[0][i] * 127) + 128));
        File unsigned = new File("unsigned.wav").getAbsoluteFile();
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(bytes.array()),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 22050, 8, 1, 1, 22050, false), frames[0].length),
            AudioFileFormat.Type.WAVE, unsigned);
        assertSamples(new double[][] {frames[0]}, read(new AudioFileSignal(unsigned, 1.0, 0)), 1.0 / 64, "8-bit");
        // 32-bit signed WAVE: negative samples keep their value.
        ByteBuffer wide = ByteBuffer.allocate(frames[0].length * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i != frames[0].length; i++)
            wide.putInt((int) Math.round(frames[0][i] * Integer.MAX_VALUE));
        File signed = new File("signed32.wav").getAbsoluteFile();
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(wide.array()),
            new AudioFormat(22050, 32, 1, true, false), frames[0].length), AudioFileFormat.Type.WAVE, signed);
        assertSamples(new double[][] {frames[0]}, read(new AudioFileSignal(signed, 1.0, 0)), 1e-4, "32-bit");
    }

    @Test
    void aifcAndCanaryFilesRead() throws Exception {
        // AIFC, uncompressed: as AIFF, with a version chunk and a compression type in COMM.
        ByteArrayOutputStream comm = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(comm);
        // COMM: one channel, the frame count, 16 bits, then the rate written by Sane80.
        c.writeShort(1);
        c.writeInt(frames[0].length);
        c.writeShort(16);
        clo.brp.media.aiff.Sane80.writeToStream(22050, c);
        // The compression type NONE, then an empty name: a zero count byte and one pad byte to
        // keep the chunk even.
        c.writeBytes("NONE");
        c.writeByte(0);
        c.writeByte(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        // The form type AIFC runs straight into the FVER chunk, whose four-byte body is written as
        // given.
        d.writeBytes("AIFCFVER");
        d.writeInt(4);
        d.writeInt(0xA2805140);
        d.writeBytes("COMM");
        d.writeInt(comm.size());
        d.write(comm.toByteArray());
        d.writeBytes("SSND");
        // SSND's size counts its eight bytes of offset and block size, both zero, plus two bytes a
        // frame.
        d.writeInt(8 + 2 * frames[0].length);
        d.writeLong(0);
        for (double x : frames[0])
            d.writeShort((short) Math.round(x * 32767));
        // write puts FORM and the body's length ahead of it.
        File aifc = write("read.aifc", "FORM", body.toByteArray());
        assertSamples(new double[][] {frames[0]}, read(new AudioFileSignal(aifc, 1.0, 0)), 1e-4, "AIFC");

        // Canary: MacBinary, its data fork the float samples, its resource fork a Cnry list of one
        // Csnd chunk.
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(samples);
        for (double x : frames[0])
            f.writeFloat((float) (x * 32767));
        ByteArrayOutputStream snd = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(snd);
        s.writeShort(1);
        s.writeInt(frames[0].length);
        s.writeInt(0);
        for (String number : new String[] {"1.0", "22050.0"})
            pascal(s, number);
        s.writeShort(32);
        pascal(s, "0.0");
        pascal(s, "1.0");
        s.writeInt(0);
        byte[] list = {0, 1, 'C', 's', 'n', 'd', 0, (byte) 128};
        // Two resources: the Cnry list with id 0 and the Csnd chunk with id 128.
        byte[] fork = resourceFork(new String[] {"Cnry", "Csnd"}, new int[] {0, 128}, new byte[][] {list, snd.toByteArray()});
        ByteArrayOutputStream macBinary = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(macBinary);
        byte[] header = new byte[128];
        // The MacBinary header stays zero except the data fork's length at offset 83 and the
        // resource fork's at 87.
        ByteBuffer.wrap(header).putInt(83, samples.size()).putInt(87, fork.length);
        m.write(header);
        m.write(samples.toByteArray());
        // Each fork is padded to a multiple of 128; 22050 floats take 88200 bytes, 8 past a
        // multiple, so 120 zero bytes follow.
        m.write(new byte[(128 - samples.size() % 128) % 128]);
        m.write(fork);
        m.write(new byte[(128 - fork.length % 128) % 128]);
        // An empty tag writes the bytes with no chunk header.
        File canary = write("read.bin", "", macBinary.toByteArray());
        AudioFileSignal signal = new AudioFileSignal(canary, 1.0, 0);
        assertEquals(22050, signal.getFrameRate(), 1e-9);
        assertSamples(new double[][] {frames[0]}, read(signal), 1e-4, "Canary");
    }

    /**
     * A length byte then the text, zero-filled to 48 bytes; the text must be at most 47
     * characters, or arraycopy throws.
     */
    static void pascal(DataOutputStream out, String text) throws java.io.IOException {
        byte[] field = new byte[48];
        field[0] = (byte) text.length();
        System.arraycopy(text.getBytes("ISO-8859-1"), 0, field, 1, text.length());
        out.write(field);
    }

    /** A Macintosh resource fork holding one resource of each type. */
    static byte[] resourceFork(String[] types, int[] ids, byte[][] contents) throws java.io.IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        int[] offsets = new int[types.length];
        for (int i = 0; i != types.length; i++) {
            // Each resource's offset is from the start of the data area, where its four-byte
            // length comes first.
            offsets[i] = data.size();
            d.writeInt(contents[i].length);
            d.write(contents[i]);
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(map);
        // The map's first 24 bytes stay zero, then come the type list offset of 28 and the name
        // list offset.
        p.write(new byte[24]);
        p.writeShort(28);
        // The name list sits just past the type list and the references, and holds no names: for
        // two types, 28 + 2 + 16 + 24 = 70.
        p.writeShort(28 + 2 + 8 * types.length + 12 * types.length);
        // Counts are stored minus one, here for the types and below for the one resource each type
        // has.
        p.writeShort(types.length - 1);
        for (int i = 0; i != types.length; i++) {
            p.writeBytes(types[i]);
            p.writeShort(0);
            // A type's reference list offset is from the type list's start: past the count and all
            // 8-byte entries, then 12 bytes per earlier reference, so 18 and 30 for two types.
            p.writeShort(2 + 8 * types.length + 12 * i);
        }
        for (int i = 0; i != types.length; i++) {
            p.writeShort(ids[i]);
            // -1 marks no name; the data offset fills the int after it, its top byte the zero
            // attributes.
            p.writeShort(-1);
            p.writeInt(offsets[i]);
            p.writeInt(0);
        }
        ByteArrayOutputStream fork = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(fork);
        // Header: data at 16, the map just after the data, then the two lengths.
        r.writeInt(16);
        r.writeInt(16 + data.size());
        r.writeInt(data.size());
        r.writeInt(map.size());
        r.write(data.toByteArray());
        r.write(map.toByteArray());
        return fork.toByteArray();
    }

    static File write(String name, String tag, byte[] body) throws java.io.IOException {
        File file = new File(name).getAbsoluteFile();
        try (DataOutputStream out = new DataOutputStream(new java.io.FileOutputStream(file))) {
            // With a tag, a chunk header of tag and body length goes first.
            if (!tag.isEmpty()) {
                out.writeBytes(tag);
                out.writeInt(body.length);
            }
            out.write(body);
        }
        return file;
    }

    @Test
    void mp3AndFlacReadThroughTheServedReaders() throws Exception {
        File mono = Program.sound("mono.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 1, 1000, 0, 1)});
        File flac = new File("tone.flac").getAbsoluteFile();
        // The FLAC file is encoded from the mono WAVE and must read back with exactly 44100 frames
        // and samples within 1e-4.
        new FLAC_FileEncoder().encode(mono, flac);
        Signal flacSignal = new AudioFileSignal(flac, 1.0, 0);
        assertEquals(44100, flacSignal.getAvailableExtent().getLength());
        assertSamples(new double[][] {Program.tone(44100, 1, 1000, 0, 1)}, read(flacSignal), 1e-4, "FLAC");
        // MPEG-1 at 44.1 kHz, MPEG-2 at 22.05 kHz.
        for (int rate : new int[] {44100, 22050}) {
            File source = Program.sound("mono" + rate + ".wav", AudioFileFormat.Type.WAVE, rate,
                new double[][] {Program.tone(rate, 1, 1000, 0, 1)});
            File mp3 = new File("tone" + rate + ".mp3").getAbsoluteFile();
            // The MP3 is encoded through the jump3r command line, --silent keeping its messages
            // off the console.
            new de.sciss.jump3r.Main().run(new String[] {"--silent", source.getPath(), mp3.getPath()});
            Signal mp3Signal = new AudioFileSignal(mp3, 1.0, 0);
            assertEquals(rate, mp3Signal.getFrameRate(), 1e-9);
            // A lossy coding, padded to whole frames of 1152 samples: about the length, and the
            // tone's loudness in the middle.
            long length = mp3Signal.getAvailableExtent().getLength();
            // For 44100 the length must fall between 44100 and 47556.
            assertTrue(length >= rate && length <= rate + 3 * 1152, "MP3 frames " + length);
            float[] middle = read(mp3Signal)[0];
            double peak = 0;
            // A window 2000 frames either side of the middle stays clear of the coding's edges;
            // for 22050 that is frames 9025 to 13024.
            for (int i = rate / 2 - 2000; i != rate / 2 + 2000; i++)
                peak = Math.max(peak, Math.abs(middle[i]));
            // The peak there must be within 0.1 of 0.5.
            assertEquals(0.5, peak, 0.1);
        }
    }

    @Test
    void notASoundOrAMissingFileGiveTheCodesErrors() throws Exception {
        File text = new File("notes.dat").getAbsoluteFile();
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a sound");
        }
        // The program's own exceptions are expected: this FileNotFoundException is the one from
        // clo.brp.exception, not java.io's.
        assertThrows(UnsupportedAudioFileTypeException.class, () -> new AudioFileSignal(text, 1.0, 0));
        assertThrows(FileNotFoundException.class, () -> new AudioFileSignal(new File("missing.wav"), 1.0, 0));
    }

    @Test
    void aListOfFilesIsOneSoundAndMismatchedFilesAreRefused() throws Exception {
        File list = new File("two.txt").getAbsoluteFile();
        try (FileWriter out = new FileWriter(list)) {
            // A relative name, a blank line and the absolute path, both names for the reference
            // file.
            out.write("source.wav\n\n" + wav.getPath() + "\n");
        }
        File[] files = AudioFiles.readFileList(list);
        // The blank line yields no entry, so two files.
        assertEquals(2, files.length);
        // The sequence's frame count is the sum, 2 × 22050.
        assertEquals(2 * 22050, AudioFiles.openSequence(files).frameCount);
        File other = Program.sound("other.wav", AudioFileFormat.Type.WAVE, 8000, new double[][] {new double[800]});
        // other has another rate and channel count, so the pair is refused.
        assertThrows(AudioFileMismatchException.class, () -> AudioFiles.openSequence(new File[] {wav, other}));
    }

    @Test
    void theWriterWritesEachOfTheSixFormatsBackFaithfully() throws Exception {
        Object[][] formats = {{AudioFileFormat.Type.AIFF, 8, true}, {AudioFileFormat.Type.AIFF, 16, true},
            {AudioFileFormat.Type.AIFF, 24, true}, {AudioFileFormat.Type.WAVE, 8, false},
            {AudioFileFormat.Type.WAVE, 16, false}, {AudioFileFormat.Type.WAVE, 24, false}};
        Signal source = new AudioFileSignal(wav, 1.0, 0);
        for (Object[] format : formats) {
            AudioFileFormat.Type type = (AudioFileFormat.Type) format[0];
            int bits = (Integer) format[1];
            File file = new File("written" + bits + "." + type.getExtension()).getAbsoluteFile();
            // As DemoRestrictions.saveSound drives it, past the demo's refusal.
            ExportChain writer = new ExportChain("AudioFileWriter", file.getPath(), true,
                new AudioFileFormat(type, new AudioFormat(22050, bits, 2, bits != 8 || type == AudioFileFormat.Type.AIFF,
                    format[2] == Boolean.TRUE), 0), source.getAvailableExtent().getLength());
            // Input is connected before initialize, start and await run, in that order.
            writer.findFilter("Input").connect(source);
            writer.initialize();
            writer.start();
            writer.await();
            AudioFileFormat written = AudioSystem.getAudioFileFormat(file);
            assertEquals(type, written.getType());
            assertEquals(bits, written.getFormat().getSampleSizeInBits());
            assertEquals(22050, written.getFormat().getSampleRate(), 1e-3);
            // The expected encoding mirrors the choice above: only 8-bit WAVE reads back as
            // unsigned.
            assertEquals(bits == 8 && type == AudioFileFormat.Type.WAVE ? AudioFormat.Encoding.PCM_UNSIGNED
                : AudioFormat.Encoding.PCM_SIGNED, written.getFormat().getEncoding());
            // 8-bit formats lose precision, so they get 1/64 as in the reading test.
            assertSamples(frames, read(new AudioFileSignal(file, 1.0, 0)), bits == 8 ? 1.0 / 64 : 1e-4, file.getName());
        }
    }

    @Test
    void theWriterRefusesUnknownSizesAndKindsAndDecimates() throws Exception {
        // A 12-bit size and the Mp3FileWriter kind are both refused with AudioFormatException.
        assertThrows(AudioFormatException.class, () -> ExportChain.createWriter("AiffFileWriter", null,
            new BasicTimeFormat("x"), true, -1, 0, 22050, 12));
        assertThrows(AudioFormatException.class, () -> ExportChain.createWriter("Mp3FileWriter", null,
            new BasicTimeFormat("x"), true, -1, 0, 22050, 16));
        // Asked for half the input's rate, as with a decimation factor of 2, it keeps every second
        // frame.
        ExportChain half = ExportChain.createWriter("WaveFileWriter", null,
            new BasicTimeFormat(new File("half").getAbsolutePath()), true, -1, 0, 11025, 16);
        half.findFilter("Input").connect(new AudioFileSignal(wav, 1.0, 0));
        half.initialize();
        half.start();
        half.await();
        AudioFileSignal halved = new AudioFileSignal(new File("half.wav").getAbsoluteFile(), 1.0, 0);
        assertEquals(11025, halved.getFrameRate(), 1e-9);
        double[][] everySecond = new double[2][11025];
        for (int c = 0; c != 2; c++)
            for (int i = 0; i != 11025; i++)
                everySecond[c][i] = frames[c][2 * i];
        assertSamples(everySecond, read(halved), 1e-4, "decimated");
    }

}
