package app.signal;

import app.error.ErrorReporter;
import app.event.TaskDispatcher;
import app.event.TaskEventState;
import app.event.TaskListener;
import app.event.TaskObserver;
import app.thread.Checkpoint;
import app.util.BaseTask;
import app.util.MemoryAllocation;
import audio.media.PcmEncoder;
import clo.brp.exception.AudioFormatException;
import clo.brp.media.aiff.Sane80;
import dsp.text.TimeFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

/**
 * Writes the signal that reaches its input "Input" to an AIFF file (8, 16 or 24-bit signed,
 * big-endian) or a WAVE file (8-bit unsigned, 16 or 24-bit signed, little-endian), headers
 * included. Sample values are mapped from the signal's amplitude range onto the file's. A writer
 * made by createWriter names its files with time formats and can split the signal into a
 * numbered sequence of files of a given length.
 */
public class ExportChain extends ThreadedSignal {
    private AudioFileFormat.Type type;
    private int sampleSize;
    private double rate;
    private boolean overwrite;
    private String path;
    private TimeFormat directoryFormat;
    private TimeFormat fileNameFormat;
    private long maxLength;
    private long fileLength;
    private long offset = -1;
    private int decimation = 1;
    private Calendar startTime;
    private double timeScale = 1;
    private TaskDispatcher listeners = new TaskDispatcher();
    private TaskObserver taskObserver;
    private BaseTask task;
    private SignalReader3 reader;

    private RandomAccessFile out;
    private File file;
    private long framesInFile;

    /**
     * A writer of frameCount frames, or of all frames when frameCount is 0 or less, to one file at
     * path, in the sample size, signedness, byte order and type of the given format. Rate and
     * channels are those of the input signal.
     */
    public ExportChain(String name, String path, boolean overwrite, AudioFileFormat format, long frameCount) {
        super(name, new String[] {"Input"}, new String[0]);
        this.path = path;
        this.overwrite = overwrite;
        this.type = format.getType();
        this.sampleSize = format.getFormat().getSampleSizeInBits();
        this.rate = Double.NaN;
        this.maxLength = frameCount;
    }

    /**
     * A writer of kind "AiffFileWriter" or "WaveFileWriter" whose files are named by the given
     * formats, the directory one optional. maxLength bounds the frames written (0 or less: no
     * bound) and each file of the sequence holds fileLength frames (0 or less: all in one file).
     */
    public static ExportChain createWriter(String kind, TimeFormat directory, TimeFormat fileName,
            boolean overwrite, long maxLength, int fileLength, double rate, int sampleSize)
            throws AudioFormatException {
        AudioFileFormat.Type type;
        if (kind.equals("AiffFileWriter"))
            type = AudioFileFormat.Type.AIFF;
        else if (kind.equals("WaveFileWriter"))
            type = AudioFileFormat.Type.WAVE;
        else
            throw new AudioFormatException("Unknown sound file writer \"" + kind + "\".");
        if (sampleSize != 8 && sampleSize != 16 && sampleSize != 24)
            throw new AudioFormatException("Sample size of " + sampleSize + " bits is not supported.");
        ExportChain writer = new ExportChain(kind, null, overwrite,
            new AudioFileFormat(type, new AudioFormat((float) rate, sampleSize, 1, true, false), 0), maxLength);
        writer.directoryFormat = directory;
        writer.fileNameFormat = fileName;
        writer.fileLength = fileLength;
        writer.rate = rate;
        return writer;
    }

    /** The time at which writing starts, for file names; null means the time it starts. */
    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    /** Seconds of file name time per second of signal. */
    public void setTimeScale(double timeScale) {
        this.timeScale = timeScale;
    }

    /** The first frame of the input to write, if the input has not passed it yet. */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void addTaskListener(TaskListener listener) {
        listeners.addListener(listener);
    }

    public void setTaskObserver(TaskObserver observer) {
        taskObserver = observer;
    }

    public void onInitialize() {
        double inputRate = findFilter("Input").getSignal().getFrameRate();
        if (Double.isNaN(rate))
            rate = inputRate;
        // A recorder asks for its rate divided by a decimation factor, and keeps every that
        // many-th frame; a rate correction alone changes only the rate written.
        decimation = (int) Math.max(1, Math.round(inputRate / (rate * timeScale)));
    }

    public void onStart() {
        // Files are named from the time writing starts, plus the time written before them.
        if (startTime == null)
            startTime = Calendar.getInstance();
        reader = (SignalReader3) findFilter("Input").getSignal().getAccessor(SignalReader3.class);
        if (offset > reader.getReadIndex())
            reader.setReadIndex(offset);
    }

    public void onStop() {
    }

    public void schedule(Checkpoint checkpoint) {
        Signal signal = findFilter("Input").getSignal();
        int channels = signal.getNumChannels();
        boolean wave = type.equals(AudioFileFormat.Type.WAVE);
        // 8-bit WAVE data is unsigned; everything else is signed.
        PcmEncoder encoder = new PcmEncoder(channels, sampleSize, !(wave && sampleSize == 8), !wave, true);
        double lo = signal.getSampleAxis().getLowerBound();
        double hi = signal.getSampleAxis().getUpperBound();
        float scale = 1;
        float shift = 0;
        if (!Double.isNaN(lo) && !Double.isNaN(hi) && hi != lo) {
            scale = (float) ((encoder.getMaxValue() - encoder.getMinValue()) / (hi - lo));
            shift = (float) (encoder.getMinValue() - scale * lo);
        }
        int blockSize = BlockSizes.getShortFrameCount(signal);
        float[][] block = new float[channels][blockSize * decimation];
        byte[] bytes = new byte[blockSize * channels * encoder.getEncodedSampleSize()];
        MemoryAllocation allocation = new MemoryAllocation(getName(), 4 * channels * blockSize + bytes.length, null);
        task = new BaseTask(getName(), null, 0, new TaskEventState(1, 0, 0, 0), listeners);
        if (taskObserver != null)
            taskObserver.taskStarted(allocation);
        task.publishStatus(0, "Writing started.");
        long written = 0;
        long read = 0;
        try {
            while (maxLength <= 0 || written < maxLength) {
                checkpoint.check();
                int wanted = blockSize;
                if (maxLength > 0)
                    wanted = (int) Math.min(wanted, maxLength - written);
                if (fileLength > 0)
                    wanted = (int) Math.min(wanted, fileLength - framesInFile);
                int got = reader.readSamples(wanted * decimation, block, 0);
                int count = got;
                if (decimation > 1) {
                    count = 0;
                    for (int i = 0; i != got; i++, read++)
                        if (read % decimation == 0) {
                            for (int c = 0; c != channels; c++)
                                block[c][count] = block[c][i];
                            count++;
                        }
                }
                if (count != 0) {
                    if (out == null)
                        openFile(channels, written);
                    for (int c = 0; c != channels; c++)
                        for (int i = 0; i != count; i++)
                            block[c][i] = block[c][i] * scale + shift;
                    encoder.encode(block, 0, count, bytes, 0);
                    out.write(bytes, 0, count * channels * encoder.getEncodedSampleSize());
                    written += count;
                    framesInFile += count;
                    task.publishStatusData(5, "Writing progressed.", file);
                }
                if (fileLength > 0 && framesInFile == fileLength)
                    closeFile(channels);
                if (got != wanted * decimation)
                    break;
            }
        } catch (InterruptedException e) {
            // Stopped: the frames written so far are kept.
        } catch (IOException e) {
            task.publishStatusData(2, "Writing failed.", e);
            ErrorReporter.showError("The sound file could not be written.", e.getMessage());
        } finally {
            try {
                closeFile(channels);
            } catch (IOException e) {
                ErrorReporter.showError("The sound file could not be closed.", e.getMessage());
            }
            try {
                reader.deactivate();
            } catch (InterruptedException e) {
                // Already stopping.
            }
            if (taskObserver != null)
                taskObserver.taskFinished(allocation);
            task.publishStatus(6, "Writing completed.");
        }
    }

    private void openFile(int channels, long written) throws IOException {
        if (path != null) {
            file = new File(path);
        } else {
            long time = startTime.getTimeInMillis() + Math.round(written / rate * 1000 * timeScale);
            String name = fileNameFormat.format(time);
            String extension = type.equals(AudioFileFormat.Type.WAVE) ? ".wav" : ".aif";
            if (!name.toLowerCase().endsWith(extension))
                name += extension;
            file = directoryFormat == null ? new File(name) : new File(directoryFormat.format(time), name);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
        }
        if (file.exists() && !overwrite)
            throw new IOException("The file \"" + file.getPath() + "\" exists already.");
        out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        framesInFile = 0;
        out.write(header(channels, 0));
    }

    private void closeFile(int channels) throws IOException {
        if (out == null)
            return;
        int dataBytes = (int) (framesInFile * channels * ((sampleSize + 7) / 8));
        RandomAccessFile closing = out;
        try {
            // Chunks have an even length.
            if (dataBytes % 2 != 0)
                out.write(0);
            out.seek(0);
            out.write(header(channels, framesInFile));
        } finally {
            out = null;
            framesInFile = 0;
            closing.close();
        }
    }

    private byte[] header(int channels, long frames) throws IOException {
        int bytesPerSample = (sampleSize + 7) / 8;
        int dataBytes = (int) (frames * channels * bytesPerSample);
        int pad = dataBytes % 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        if (type.equals(AudioFileFormat.Type.WAVE)) {
            data.writeBytes("RIFF");
            data.writeInt(Integer.reverseBytes(4 + 24 + 8 + dataBytes + pad));
            data.writeBytes("WAVEfmt ");
            data.writeInt(Integer.reverseBytes(16));
            data.writeShort(Short.reverseBytes((short) 1));
            data.writeShort(Short.reverseBytes((short) channels));
            data.writeInt(Integer.reverseBytes((int) Math.round(rate)));
            data.writeInt(Integer.reverseBytes((int) Math.round(rate) * channels * bytesPerSample));
            data.writeShort(Short.reverseBytes((short) (channels * bytesPerSample)));
            data.writeShort(Short.reverseBytes((short) sampleSize));
            data.writeBytes("data");
            data.writeInt(Integer.reverseBytes(dataBytes));
        } else {
            data.writeBytes("FORM");
            data.writeInt(4 + 26 + 16 + dataBytes + pad);
            data.writeBytes("AIFFCOMM");
            data.writeInt(18);
            data.writeShort(channels);
            data.writeInt((int) frames);
            data.writeShort(sampleSize);
            Sane80.writeToStream(rate, data);
            data.writeBytes("SSND");
            data.writeInt(8 + dataBytes);
            data.writeInt(0);
            data.writeInt(0);
        }
        return bytes.toByteArray();
    }
}
