package app.raven.config.plugin;

import app.error.ErrorReporter;
import audio.media.PcmFormat;
import app.signal.BlockSizes;
import app.signal.LinearScale;
import app.signal.ProcessorHandle;
import app.signal.SignalAxis;
import app.signal.SignalDescriptor;
import app.signal.SignalProcessor;
import app.signal.ThreadedSignal;
import app.signal.SampleReader;
import app.thread.Checkpoint;
import app.util.TextFormat;
import app.util.UnitType;

import com.apple.audio.CAException;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.util.AudioStreamDescription;

/**
 * Signal source that captures samples from a CoreAudio device and writes them
 * to its "Output" arc.
 */
public class CoreAudioInputProcessor extends ThreadedSignal
        implements SignalProcessor
{
    /**
     * Reference to the capture controller for this audio device.
     */
    CoreAudioInput deviceSession;

    /**
     * Audio format of the captured data.
     */
    private PcmFormat format;

    /**
     * Indices of the device input channels that are recorded.
     */
    int[] channels;

    /**
     * The total number of channels in the device.
     */
    int channelCount;

    /**
     * The number of channels that are actually recorded.
     */
    int selectedChannelCount;

    /**
     * Sample count reported in the output signal descriptor.
     */
    private long lastSampleTime;

    /**
     * Interleaved samples copied from the device buffer.
     */
    float[] interleavedSamples;

    /**
     * Arrays of samples for each channel.
     */
    float[][] channelBuffers;

    /**
     * Handle for the "Output" arc. onInitialize sets its descriptor, and schedule takes the SampleReader
     * accessor from it.
     */
    private ProcessorHandle outputWriter;
    /**
     * Accessor used to write samples to the output.
     */
    SampleReader outputProcessor;

    /**
     * Number of samples written so far.
     */
    long samplesWritten;

    private long playbackOffset;

    /**
     * No inputs and one output named "Output". The name must match the lookupTable key below.
     */
    public CoreAudioInputProcessor(String name, CoreAudioInput deviceSession,
            AudioInputConfig2 config)
    {
        super(name, new String[0], new String[]{"Output"});

        this.deviceSession = deviceSession;

        // Cache the audio format.
        this.format = config.format;

        // Build the list of channels to read.
        this.channelCount =
                this.format.getChannels();
        // null selects every device channel. Otherwise the listed device indices are read, in that
        // order.
        this.channels = config.channels;
        if (this.channels == null)
        {
            this.channels = allChannels(this.channelCount);
        }
        // Number of output channels. channelCount stays the device width and is the interleave
        // stride in the callback.
        this.selectedChannelCount = this.channels.length;

        // Initialize control variables.
        lastSampleTime = -1L;

        // Initialize sample arrays.
        interleavedSamples = new float[0];
        // Zero-length rows make the first callback allocate buffers of the real block size.
        channelBuffers = new float[selectedChannelCount][0];


        // Bind to the output arc.
        outputWriter = (ProcessorHandle)lookupTable("Output");
    }

    /**
     * Create an {@code int} array containing the values 0..{@code n}-1.
     */
    private static int[] allChannels(int n)
    {
        // n = 3 gives [0, 1, 2]; n = 0 gives an empty array.
        int[] a = new int[n];
        for (int i = 0; i != n; ++i)
        {
            a[i] = i;
        }
        return a;
    }


    // Life cycle.

    public void onInitialize()
    {
        LinearScale xAxis = new LinearScale("Time");
        xAxis.setUnits(UnitType.SECOND);
        // lastSampleTime is still -1 here, and the same value goes into the descriptor below.
        xAxis.setSampleCount(lastSampleTime);
        // One sample every 1/rate seconds; at 44100 Hz each step is about 22.7 µs.
        xAxis.setScale(1.0 / format.getSampleRate());
        xAxis.setOffset(0.0);
        SignalAxis yAxis = new LinearScale("Amplitude");
        yAxis.setLowerBound(getMinAmplitude());
        yAxis.setUpperBound(getMaxAmplitude());
        SignalDescriptor desc =
                new SignalDescriptor("real-time audio input",
                selectedChannelCount, new int[0], lastSampleTime, xAxis,
                new SignalAxis[0], yAxis);
        // The block size is derived from the descriptor, so the descriptor must be complete before
        // setOutput.
        int blockSize = BlockSizes.getLongFrameCount(desc);
        outputWriter.setOutput(desc, blockSize);
    }

    /**
     * Return the minimum amplitude supported by the current audio format.
     * This value is used as the lower bound of the amplitude axis.
     */
    private double getMinAmplitude()
    {
        return format.getMinValue();
    }

    /**
     * Return the maximum amplitude supported by the current audio format.
     * This value is used as the upper bound of the amplitude axis.
     */
    double getMaxAmplitude()
    {
        // Package-private because CoreAudioIOProc uses this value as the gain for incoming
        // samples.
        return format.getMaxValue();
    }

    public void onStart()
    {
        // Every start clears the writer and the counters, so a restarted run counts from zero.
        outputWriter.reset();
        samplesWritten = 0;
        playbackOffset = 0;
    }

    /**
     * Runs until interrupted. The CoreAudio callback produces the samples on its own thread, while
     * this thread only polls the checkpoint every 100 ms.
     */
    public void schedule(Checkpoint checkpoint)
    {
        // Bind to the output processor.
        outputProcessor =
                (SampleReader)outputWriter.getOutput().getAccessor(aqClass == null ?
                (aqClass = loadClass("app.signal.SampleReader")) : aqClass);


        // Set up and start the input device.
        AudioDevice device = null;
        // Created before the try, so the finally block removes the same instance that was added.
        CoreAudioIOProc callback = new CoreAudioIOProc(this);
        try
        {
            try
            {
                // The format's tag must hold an AudioStreamDescription; otherwise the cast throws
                // before the device is touched.
                deviceSession.setStreamFormat((AudioStreamDescription)(format.getTag()));
                device = deviceSession.getDevice();
                // Added before start; the finally block undoes these two steps in reverse order.
                device.addIOProc(callback);
                device.start(callback);

                // Loop until we are interrupted.  The {@code callback} object
                // will write data to {@code outputProcessor}.
                for (;;)
                {
                    checkpoint.check();
                    // An interrupt here is the normal way capture ends.
                    Thread.sleep(100);
                }
            }
            catch (InterruptedException e)
            {
                // Normal.
            }
            catch (CAException e)
            {
                ErrorReporter.throwInternalError("CoreAudio exception: " +
                        e.getMessage());
            }
        }
        finally
        {
            try
            {
                // device stays null if setConfig or getDevice failed, and then there is nothing to
                // stop.
                if (device != null)
                {
                    device.stop(callback);
                    device.removeIOProc(callback);
                }
            }
            catch (CAException e)
            {
                ErrorReporter.throwInternalError("CoreAudio exception: " +
                        e.getMessage());
            }
            try
            {
                // Deactivated only after the callback has been stopped and removed.
                outputProcessor.deactivate();
            }
            catch (InterruptedException e)
            {
                System.err.println("CoreAudioInputProcessor " +
                        TextFormat.quote(getName()) + " interrupted while " +
                        "deactivating its output writer.");
                e.printStackTrace();
            }
        }
    }

    public void onStop()
    {
    }

    /**
     * Set by the first schedule and reused afterwards.
     */
    static Class aqClass;
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // class CoreAudioInputProcessor
