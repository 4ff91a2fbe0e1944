/*
 * Captures audio from a Windows wave input device and writes it, as float samples, to the
 * processor's one output signal. The constructor works out the buffer size in bytes from the
 * requested seconds. onInitialize describes the output: a time axis of one sample period per frame
 * and an amplitude axis bounded by the PCM format. schedule opens the device with a callback that
 * decodes each filled buffer into a shared sample array and passes it to the output's
 * SampleReader. It then keeps the device running, checking the checkpoint every 100 ms, until an
 * interruption ends the capture. On every exit path it closes the device and deactivates the
 * reader.
 */
package app.raven.config.plugin;

import app.signal.BlockSizes;
import app.signal.LinearScale;
import app.signal.ProcessorHandle;
import app.signal.SampleReader;
import app.signal.SignalAxis;
import app.signal.SignalDescriptor;
import app.signal.SignalProcessor;
import app.signal.ThreadedSignal;
import app.thread.Checkpoint;
import app.util.UnitType;
import audio.media.PcmDecoder;
import audio.media.PcmFormat;
import clo.brp.media.windows.WindowsAudioException;
import clo.brp.media.windows.WindowsAudioFormat;
import clo.brp.media.windows.WindowsAudioInputDevice;
import clo.brp.media.windows.WindowsAudioInputDevice$InputCallback;

/**
 * Captures audio from a Windows wave input device and writes it to the single "Output" signal,
 * as JavaSoundInputProcessor does for a Java Sound line.
 */
public class WindowsAudioInputProcessor extends ThreadedSignal implements SignalProcessor
{
    private WindowsAudioInputDevice device;
    private PcmFormat format;
    private int[] channels;
    private int bufferBytes;
    private int numBuffers;
    private PcmDecoder converter;
    private ProcessorHandle output;

    public WindowsAudioInputProcessor(String name, WindowsAudioInputDevice device,
            AudioInputConfig2 config, double bufferSeconds, int numBuffers)
    {
        super(name, new String[0], new String[] { "Output" });
        this.device = device;
        this.format = config.format;
        // The array is cloned, so later changes to the config's array do not reach the processor;
        // null means every channel of the format is kept.
        this.channels = config.channels == null ? null : (int[]) config.channels.clone();
        // Whole frames per buffer times the frame size: 0.1 s at 44100 Hz with 4-byte frames gives
        // 4410 frames, or 17640 bytes.
        this.bufferBytes = (int) Math.round(bufferSeconds * format.getSampleRate()) * format.getFrameSize();
        this.numBuffers = numBuffers;
        this.converter = new PcmDecoder(format);
        // "Output" is the one output name passed to the superclass just above, so the lookup finds
        // its handle.
        this.output = (ProcessorHandle) lookupTable("Output");
    }

    public void onInitialize()
    {
        LinearScale time = new LinearScale("Time");
        time.setUnits(UnitType.SECOND);
        time.setSampleCount(-1);
        time.setScale(1.0 / format.getSampleRate());
        time.setOffset(0);

        SignalAxis level = new LinearScale("Amplitude");
        level.setLowerBound(format.getMinValue());
        level.setUpperBound(format.getMaxValue());

        // The signal has as many channels as were selected, or all channels of the format when no
        // selection was given.
        SignalDescriptor descriptor = new SignalDescriptor("real-time audio input",
            channels == null ? format.getChannels() : channels.length, new int[0], -1,
            time, new SignalAxis[0], level);
        output.setOutput(descriptor, BlockSizes.getLongFrameCount(descriptor));
    }

    public void onStart()
    {
        output.reset();
    }

    public void onStop()
    {
    }

    public void schedule(Checkpoint checkpoint)
    {
        final SampleReader accessor = (SampleReader) output.getOutput().getAccessor(SampleReader.class);
        // One buffer's frames for each channel of the format; every callback decodes into this
        // same array, so a callback handles at most one buffer's worth.
        final float[][] samples = new float[format.getChannels()][bufferBytes / format.getFrameSize()];
        try {
            device.open(new WindowsAudioFormat((int) format.getSampleRate(), format.getChannels(),
                format.getSampleSize()), bufferBytes, numBuffers,
                new WindowsAudioInputDevice$InputCallback() {
                    public void dataReceived(byte[] data, int size) {
                        // A buffer may come back only partly filled, so only the frames that size
                        // covers are decoded and passed on.
                        int frames = size / format.getFrameSize();
                        converter.decode(data, 0, frames, samples, 0);
                        try {
                            // Without a selection every decoded channel is written; otherwise only
                            // the listed channel indexes are.
                            if (channels == null)
                                accessor.readSamples2(frames, samples, 0);
                            else
                                accessor.readSamplesIndexed(frames, channels, samples, 0);
                        } catch (InterruptedException e) {
                            // Capture is stopping.
                        }
                    }
                });
            try {
                device.start();
                try {
                    // The loop leaves only through an exception; an InterruptedException from the
                    // checkpoint or the sleep is the normal way out.
                    for (;;) {
                        checkpoint.check();
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    // Normal end of capture.
                }
                // The device is stopped only after a normal end; any other exit skips this step,
                // but the finally block still closes it.
                device.stop();
            } finally {
                device.close();
            }
        } catch (WindowsAudioException e) {
            // A device failure is reported to the user instead of being thrown out of schedule.
            app.error.ErrorReporter.showError("The Windows audio input device failed.", e.getMessage());
        } finally {
            try {
                // Runs after success, device failure or any other exception alike.
                accessor.deactivate();
            } catch (InterruptedException e) {
                // Already stopping.
            }
        }
    }
}
