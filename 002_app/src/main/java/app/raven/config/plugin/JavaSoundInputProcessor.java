package app.raven.config.plugin;

import app.error.ErrorReporter;
import audio.media.PcmDecoder;
import audio.media.PcmFormat;
import app.signal.BlockSizes;
import app.signal.LinearScale;
import app.signal.ProcessorHandle;
import app.signal.SampleReader;
import app.signal.SignalAxis;
import app.signal.SignalDescriptor;
import app.signal.SignalProcessor;
import app.signal.ThreadedSignal;
import app.thread.Checkpoint;
import app.util.GuiUtils;
import app.util.TextFormat;
import app.util.UnitType;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures audio from a JavaSound TargetDataLine and writes it to the single "Output" signal. Each
 * open, start, stop and close of the line is confirmed through a line listener before the capture
 * thread continues.
 */
public class JavaSoundInputProcessor extends ThreadedSignal implements SignalProcessor
{
    // Line states reported by the line listeners.
    private static final int CLOSED = 0;
    private static final int OPEN = 1;
    private static final int STARTED = 2;
    private static final int STOPPED = 3;

    private Mixer mixer;
    private DataLine.Info lineInfo;
    private PcmFormat format;
    private int[] channels;
    private int channelCount;
    private long frameLimit;
    private int lineBufferFrames;
    private int chunkFrames;
    private byte[] byteBuffer;
    private float[][] sampleBuffer;
    private PcmDecoder converter;
    private ProcessorHandle output;
    private long framePosition;
    private long capturePosition;

    /**
     * Written by the listener callbacks and read by the capture thread. Each change is followed by
     * notifyAll on this object, which openLine, awaitStarted, stopLine and closeLine wait on.
     */
    private int lineState;

    public JavaSoundInputProcessor
        (String name,
         Mixer.Info mixerInfo, DataLine.Info lineInfo, AudioInputConfig2 config,
         double bufferSeconds, double chunkSeconds)
    {
        super(name, new String[0], new String[] { "Output" });

        mixer = AudioSystem.getMixer(mixerInfo);
        this.lineInfo = lineInfo;
        this.format = config.format;
        this.channels = config.channels;

        // Avoid aliasing by storing a copy of the channel numbers.
        if (this.channels != null)
            this.channels = (int[]) this.channels.clone();

        // With no channel selection, every channel of the format is output.
        this.channelCount = this.channels == null
                          ? format.getChannels()
                          : this.channels.length;

        // -1 means no limit. remainingFrames then starts at -1 and is never decremented, so
        // capture runs until interrupted.
        this.frameLimit = -1;

        double sampleRate = format.getSampleRate();
        // Example at 44100 Hz: the 1.0 s buffer and 0.05 s chunk passed by the device give 44100
        // and 2205 frames.
        this.lineBufferFrames = (int) Math.round(bufferSeconds * sampleRate);
        this.chunkFrames = (int) Math.round(chunkSeconds * sampleRate);
        this.converter = new PcmDecoder(format);

        this.output = (ProcessorHandle) lookupTable("Output");
    }

    public void onInitialize()
    {
        // Holds one chunk, e.g. 2205 frames × 4 bytes (16-bit stereo) = 8820 bytes. sampleBuffer
        // has a row for every channel of the format, not just the selected ones, and
        // readSamplesIndexed picks from it.
        this.byteBuffer = new byte[chunkFrames * format.getFrameSize()];
        this.sampleBuffer = new float[format.getChannels()][chunkFrames];

        LinearScale time = new LinearScale("Time");
        time.setUnits(UnitType.SECOND);
        time.setSampleCount(frameLimit);
        // One step per frame: at 44100 Hz each step is 1/44100 s.
        time.setScale(1.0 / format.getSampleRate());
        time.setOffset(0);

        SignalAxis level = new LinearScale("Amplitude");
        level.setLowerBound(format.getMinValue());
        level.setUpperBound(format.getMaxValue());

        String description = "real-time audio input";
        SignalDescriptor descriptor =
            new SignalDescriptor
                (description,
                 channelCount, new int[0],
                 frameLimit,
                 time, new SignalAxis[0], level);

        int blockSize = BlockSizes.getLongFrameCount(descriptor);
        output.setOutput(descriptor, blockSize);
    }

    public void onStart()
    {
        output.reset();
        framePosition = 0;
        capturePosition = 0;
    }

    public void schedule(Checkpoint checkpoint)
    {
        TargetDataLine line = null;
        SampleReader accessor = (SampleReader) output.getOutput().getAccessor(SampleReader.class);

        // Offsets to add to all future frame position and capture
        // position values in order to create a continuous sequence of
        // values across line recreation:

        long framePositionOffset = 0;
        long capturePositionOffset = 0;

        // Bytes of audio data received since the line was last opened:

        long bytesReceived = 0;
        int frameSize = format.getFrameSize();

        // -1 when unlimited; see frameLimit.
        long remainingFrames = frameLimit;

        long timeAfterOpen = System.currentTimeMillis();

        try
        {
            // Create and start the input line.
            line = (TargetDataLine) mixer.getLine(lineInfo);

            // Reset before opening so that the listener's OPEN event, not a stale state, ends the
            // wait.
            lineState = CLOSED;
            openLine(line, format, lineBufferFrames * frameSize);

            // Reading begins only after the START event has been seen.
            awaitStarted(line);

            while (remainingFrames != 0)
            {
                // Lets a stop request end the loop between chunks; InterruptedException is caught
                // below.
                checkpoint.check();

                // Retrieve the current frame and capture positions
                // from the line.

                long framePos = line.getFramePosition();
                framePosition = framePositionOffset + framePos;
                // Frames captured by the line, minus frames still buffered, minus frames already
                // read, never below 0. Example with 4-byte frames: 10000 − 4000/4 − 32000/4 =
                // 1000.
                long capturePos =
                    Math.max(0, framePos -
                                line.available() / frameSize -
                                bytesReceived / frameSize);
                capturePosition = capturePositionOffset + capturePos;

                // Determine the number of frames to read in this pass.
                int framesToGet = chunkFrames;
                // Caps the last read at the frames left. The cast is safe because remainingFrames
                // is below chunkFrames here.
                if (frameLimit != -1 && remainingFrames < chunkFrames)
                    framesToGet = (int) remainingFrames;

                // Read bytes from the input line. This will block
                // until the requested bytes have been received.

                int bytesGotten =
                    line.read(byteBuffer, 0, framesToGet * frameSize);

                // A trailing partial frame, if any, is dropped from the count.
                int framesGotten = bytesGotten / frameSize;

                // Convert the bytes read into samples, storing the
                // result in sampleBuffer.

                converter.decode(byteBuffer, 0, framesGotten, sampleBuffer, 0);

                // Write the newly created samples to the output.

                if (channels == null)
                    accessor.readSamples2
                        (framesGotten, sampleBuffer, 0);
                else
                    accessor.readSamplesIndexed
                        (framesGotten, channels, sampleBuffer, 0);

                if (frameLimit != -1)
                    remainingFrames -= framesGotten;

                bytesReceived += framesGotten * frameSize;

                timeAfterOpen = System.currentTimeMillis();

                // After receiving more than 2,000,000,000 bytes, reset
                // the line and begin counting from 0 again.

                if (bytesReceived > 2000000000L)
                {
                    // The limit stays under Integer.MAX_VALUE (2147483647), keeping counts well
                    // inside the int range of getFramePosition. At 44100 Hz 16-bit stereo (176400
                    // bytes/s) this restart comes about every 11338 s, roughly 3.1 hours.
                    System.out.println("stopping and restarting JavaSound audio input line");

                    // Positions are read after stopping, so they cover everything the old line
                    // captured before it is closed.
                    stopLine(line);

                    // Retrieve the current frame and capture
                    // positions from the line.

                    long restartFramePos = line.getFramePosition();
                    framePosition = framePositionOffset + restartFramePos;
                    long restartCapturePos =
                        Math.max(0, restartFramePos -
                                    line.available() / frameSize -
                                    bytesReceived / frameSize);
                    capturePosition = capturePositionOffset + restartCapturePos;

                    // closeLine acts only in the STOPPED state, so it must follow stopLine.
                    closeLine(line);

                    // The previous position offsets add to the new
                    // position obtained from the line, to produce an
                    // appropriately continuous sequence.

                    framePositionOffset += restartFramePos;
                    // Example: a first line ending at capture frame 500000 makes the new line's
                    // capture frame 0 report as 500000.
                    capturePositionOffset += restartCapturePos;

                    // Create a new TargetDataLine and reset the count
                    // of bytes received.

                    bytesReceived = 0;
                    line = (TargetDataLine) mixer.getLine(lineInfo);
                    // Same reset as for the first line, so the new line's OPEN event ends
                    // openLine's wait.
                    lineState = CLOSED;
                    openLine(line, format, lineBufferFrames * frameSize);

                    awaitStarted(line);
                }
            }
        }
        catch (InterruptedException e)
        {
            // Interruption ends the capture.
        }
        catch (LineUnavailableException e)
        {
            // Report the unavailable device on a separate thread.

            new Thread
                (new Runnable()
                 {
                     // Running the report on its own thread lets schedule go on to cleanup and
                     // return without waiting for it.
                     public void run()
                     {
                         ErrorReporter.showError("The audio input device is " +
                                                 "currently unavailable.",
                                                 "It may be in use by another " +
                                                 "application, or elsewhere within " +
                                                 "this application.");
                     }
                 }).start();
        }
        catch (Exception e)
        {
            // Any other failure is printed and ends capture; the finally block still stops and
            // closes the line.
            System.err.println("JavaSoundInputProcessor exception: " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // stopLine and closeLine act only in the STARTED and STOPPED states, so they do
                // nothing if the line never started.
                stopLine(line);
                closeLine(line);
            }
            catch (InterruptedException e)
            {
                System.err.println("JavaSoundInputProcessor " +
                                   TextFormat.quote(getName()) +
                                   " interrupted while stopping and " +
                                   "closing input line.");
                e.printStackTrace();
            }

            // A line opened but never started is still held; close it directly.
            if (line != null && line.isOpen())
                line.close();

            try
            {
                // Has its own try, so the output is deactivated even when stopping the line was
                // interrupted.
                accessor.deactivate();
            }
            catch (InterruptedException e)
            {
                System.err.println("JavaSoundInputProcessor " +
                                   TextFormat.quote(getName()) +
                                   " interrupted while deactivating " +
                                   "its output writer.");
                e.printStackTrace();
            }
        }
    }

    public void onStop()
    {
    }

    /**
     * Each listener handles one event type and is attached only around the call that triggers it.
     * Its notifyAll goes to the processor's monitor, where the waiting methods block.
     */
    private LineListener openListener =
        new LineListener()
        {
            public void update(LineEvent e)
            {
                if (e.getType() == LineEvent.Type.OPEN)
                {
                    lineState = OPEN;
                    synchronized (JavaSoundInputProcessor.this)
                    {
                        JavaSoundInputProcessor.this.notifyAll();
                    }
                }
            }
        };

    private LineListener startListener =
        new LineListener()
        {
            public void update(LineEvent e)
            {
                if (e.getType() == LineEvent.Type.START)
                {
                    lineState = STARTED;
                    synchronized (JavaSoundInputProcessor.this)
                    {
                        JavaSoundInputProcessor.this.notifyAll();
                    }
                }
            }
        };

    private LineListener stopListener =
        new LineListener()
        {
            public void update(LineEvent e)
            {
                if (e.getType() == LineEvent.Type.STOP)
                {
                    lineState = STOPPED;
                    synchronized (JavaSoundInputProcessor.this)
                    {
                        JavaSoundInputProcessor.this.notifyAll();
                    }
                }
            }
        };

    private LineListener closeListener =
        new LineListener()
        {
            public void update(LineEvent e)
            {
                if (e.getType() == LineEvent.Type.CLOSE)
                {
                    lineState = CLOSED;
                    synchronized (JavaSoundInputProcessor.this)
                    {
                        JavaSoundInputProcessor.this.notifyAll();
                    }
                }
            }
        };

    private void openLine
        (TargetDataLine line, PcmFormat pcmFormat,
         int bufferBytes)
        throws LineUnavailableException,
               InterruptedException
    {
        // Added before open so the OPEN event cannot be missed.
        line.addLineListener(openListener);
        line.open((AudioFormat) pcmFormat.getTag(), bufferBytes);

        // The check and the wait share the monitor, so a notifyAll raised after the check cannot
        // run until wait() releases it.
        synchronized (this) { if (lineState != OPEN) wait(); }

        line.removeLineListener(openListener);
    }

    private void awaitStarted(TargetDataLine line) throws InterruptedException
    {
        line.addLineListener(startListener);
        // issueStart returns after at most 5 s even if start has not finished. The loop below
        // still waits for the START event.
        issueStart(line);

        synchronized (this)
        {
            while (lineState != STARTED)
                wait();
        }

        line.removeLineListener(startListener);
    }

    private void issueStart(final TargetDataLine line) throws InterruptedException
    {
        // Start the line on a separate thread with a timeout.

        // Java Sound sends START for a capture line only once data arrives, which needs the reads
        // that follow, so a finished start counts as the START event.
        Runnable action = new Runnable() { public void run() { line.start();
            startListener.update(new LineEvent(line, LineEvent.Type.START, AudioSystem.NOT_SPECIFIED)); } };
        String definition = "JavaSound TargetDataLine start";
        double timeoutSeconds = 5.0;
        runWithTimeout(action, definition, timeoutSeconds);
    }

    /**
     * Does nothing unless the line is STARTED.
     */
    private void stopLine(TargetDataLine line) throws InterruptedException
    {
        if (lineState == STARTED)
        {
            line.addLineListener(stopListener);
            issueStop(line);

            synchronized (this) { if (lineState != STOPPED) wait(); }

            line.removeLineListener(stopListener);
        }
    }

    private void issueStop(final TargetDataLine line) throws InterruptedException
    {
        // Stop the line on a separate thread with a timeout.

        // A line that never received data may send no STOP event, so a finished stop counts as
        // the STOP event.
        Runnable action = new Runnable() { public void run() { line.stop();
            stopListener.update(new LineEvent(line, LineEvent.Type.STOP, AudioSystem.NOT_SPECIFIED)); } };
        String definition = "JavaSound TargetDataLine stop";
        double timeoutSeconds = 5.0;
        runWithTimeout(action, definition, timeoutSeconds);
    }

    /**
       Calls the <code>close</code> method of the specified line only
       if the line is stopped.

       @param line a TargetDataLine
    */
    private void closeLine(TargetDataLine line) throws InterruptedException
    {
        if (lineState == STOPPED)
        {
            line.addLineListener(closeListener);
            issueClose(line);

            synchronized (this)
            {
                while (lineState != CLOSED)
                    wait();
            }

            line.removeLineListener(closeListener);
        }
    }

    private void issueClose(final TargetDataLine line) throws InterruptedException
    {
        // Close the line on a separate thread with a timeout.

        Runnable action = new Runnable() { public void run() { line.close(); } };
        String definition = "JavaSound TargetDataLine close";
        double timeoutSeconds = 5.0;
        runWithTimeout(action, definition, timeoutSeconds);
    }

    /**
       Attempts to run the specified action, reporting an exception
       when the action has not completed before the specified time.

       @param action an action to run

       @param definition text description of the specified action

       @param timeoutSeconds the number of seconds to wait before
       reporting an exception.
    */

    public static void runWithTimeout
        (final Runnable action, final String definition,
         final double timeoutSeconds)
        throws InterruptedException
    {
        // The timeout exception is thrown inside the runnable given to
        // GuiUtils.runInEventDispatchThread, not here. This method therefore returns normally
        // after the timeout, and the action keeps running on its own thread.
        new Object()
        {
            private Runnable task = action;
            private String taskDescription = definition;
            private double timeout = timeoutSeconds;
            private boolean completed;

            public void execute() throws InterruptedException
            {
                completed = false;
                final Object lock = new Object();

                Thread thread =
                    new Thread(new Runnable()
                               {
                                   public void run()
                                   {
                                       task.run();
                                       completed = true;
                                       // Wake the thread waiting below.
                                       synchronized (lock) { lock.notifyAll(); }
                                   }
                               });

                // The lock is held while the worker starts, so its notifyAll cannot run before
                // wait() releases the lock. Without this, a fast action would leave this thread
                // waiting the full timeout.
                synchronized (lock)
                {
                    thread.start();
                    // Example: 5.0 seconds becomes a 5000 ms wait.
                    lock.wait((int) Math.round(timeout * 1000));
                }

                if (!completed)
                {
                    GuiUtils.runLater
                        (new Runnable()
                         {
                             public void run()
                             {
                                 throw new RuntimeException
                                     (taskDescription + " incomplete after " +
                                      timeout + " seconds.");
                             }
                         });
                }
            }
        }.execute();
    }
}
