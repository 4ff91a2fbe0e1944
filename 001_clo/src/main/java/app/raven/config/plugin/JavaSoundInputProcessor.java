/*
 * Captures audio from a JavaSound TargetDataLine and streams it as a signal on this block's single
 * "Output". beginOutput must come first: it allocates buffers and registers and starts the signal.
 * captureAudio then opens and starts the line and converts and writes one block per pass until its
 * target reaches zero or an exception ends it, then stops and closes the line. endOutput ends the
 * signal. Four LineListener callbacks set lineState and call notifyAll on this object, which the
 * open, start, stop and close helpers wait on; start, stop and close run through runWithTimeout.
 */
package app.raven.config.plugin;

import clo.brp.error.ErrorLog;
import clo.brp.media.AudioFormatSpec;
import clo.brp.media.SampleConverter;
import app.raven.Application;
import audio.signal.Axis;
import audio.signal.Axis2;
import audio.signal.InputProcessor;
import audio.signal.SignalBlock;
import audio.signal.SignalBuffer2;
import audio.signal.SignalOutput;
import audio.signal.SignalRegistry;
import audio.signal.SignalWriter;
import clo.brp.thread.TaskMonitor;
import audio.util.ComponentSizer;
import audio.util.TextFormat;
import audio.util.TimeUnits;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class JavaSoundInputProcessor
        extends SignalBlock
        implements InputProcessor
{
       
private Mixer mixer;
private DataLine.Info lineInfo;
private AudioFormatSpec format;
/**
 * Cloned in the constructor; when null, sampleBuffer is written as is, otherwise its length sets
 * channelCount.
 */
private int[] channelMap;
private int channelCount;
/**
 * Set to -1 in the constructor, meaning no frame limit, so captureAudio never lowers its target
 * and runs until an exception ends the loop.
 */
private long framesLeft;
/**
 * Pre-roll in frames; openLine gets it multiplied by the frame size as the line's buffer size.
 */
private int startFrames;
private int blockFrames;
private byte[] byteBuffer;
private float[][] sampleBuffer;
private SampleConverter converter;
private SignalOutput output;
/**
 * Raw line frame position plus what lines closed earlier produced; recomputed each pass and reset
 * by endOutput.
 */
private long framePosition;
/**
 * Like framePosition but excluding frames still buffered in the line or already read; see the
 * calculation in captureAudio.
 */
private long adjustedFramePosition;
// 0 closed, 1 open, 2 started, 3 stopped
private int lineState;

/**
 * Each listener writes lineState before entering the monitor, so a helper that checks lineState
 * inside synchronized(this) either sees the new value or is already waiting when notifyAll runs.
 */
private LineListener openListener =
        new LineListener()
        {
            public void update(LineEvent event)
            {
                if (event.getType()
                        == LineEvent.Type.OPEN)
                {
                    lineState = 1;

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
            public void update(LineEvent event)
            {
                if (event.getType()
                        == LineEvent.Type.START)
                {
                    lineState = 2;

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
            public void update(LineEvent event)
            {
                if (event.getType()
                        == LineEvent.Type.STOP)
                {
                    lineState = 3;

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
            public void update(LineEvent event)
            {
                if (event.getType()
                        == LineEvent.Type.CLOSE)
                {
                    lineState = 0;

                    synchronized (JavaSoundInputProcessor.this)
                    {
                        JavaSoundInputProcessor.this.notifyAll();
                    }
                }
            }
        };


/**
 * preRollSeconds and bufferSeconds are turned into frame counts once, at the format's frame rate.
 */
public JavaSoundInputProcessor(
        String name,
        Mixer.Info mixerInfo,
        DataLine.Info lineInfo,
        InputSettings settings,
        double preRollSeconds,
        double bufferSeconds)
{
    super(
            name,
            new String[0],
            new String[] {"Output"});

    this.mixer =
            AudioSystem.getMixer(mixerInfo);
    this.lineInfo = lineInfo;
    format = settings.format;

    channelMap = settings.channelMap;

    if (channelMap != null)
    {
        channelMap = (int[])channelMap.clone();
    }

    // For example channelMap {0} on a stereo format gives channelCount 1; with no map the same
    // format gives 2.
    channelCount =
            channelMap == null ?
                    format.getChannels() : channelMap.length;
    framesLeft = -1L;
    double frameRate = format.getFrameRate();
    // At 48000 Hz a 1.0 s pre-roll gives 48000 frames and 0.05 s gives 2400 frames per block.
    startFrames = (int)Math.round(preRollSeconds * frameRate);
    blockFrames =
            (int)Math.round(bufferSeconds * frameRate);
    converter =
            new SampleConverter(format);
    output =
            (SignalOutput)getOutput(
            "Output");
}

public void beginOutput()
{
    byteBuffer =
            new byte[blockFrames * format.getFrameSize()];
    // Rows follow the line format's channel count, while the registered signal uses channelCount.
    sampleBuffer =
            new float[format.getChannels()][blockFrames];

    Axis2 timeAxis = new Axis2("Time");

    timeAxis.setUnits(
            TimeUnits.SECONDS);
    timeAxis.setLength(framesLeft);
    // At 44100 Hz each time step is 1/44100 s, about 0.0000227 s.
    timeAxis.setIncrement(1.0 / format.getFrameRate());
    timeAxis.setOrigin(0.0);

    Axis amplitudeAxis = new Axis2("Amplitude");

    amplitudeAxis.setMinimum(format.getMinimumSampleValue());
    amplitudeAxis.setMaximum(format.getMaximumSampleValue());

    SignalBuffer2 signal =
            new SignalBuffer2(
            "real-time audio input",
            channelCount,
            new int[0],
            framesLeft,
            timeAxis,
            new Axis[0],
            amplitudeAxis);
    int signalId =
            SignalRegistry.register(signal);

    output.startSignal(
            signal,
            signalId);
}

public void endOutput()
{
    output.endSignal();

    // Positions return to zero so a later capture starts fresh.
    framePosition = 0L;
    adjustedFramePosition = 0L;
}

/**
 * The loop ends by reaching a zero target only when framesLeft is not -1; otherwise an exception
 * ends it. Every exit passes through the finally block, which stops and closes the line and
 * deactivates the writer.
 */
public void captureAudio(TaskMonitor progress)
{
    TargetDataLine inputLine = null;
    SignalWriter accessor =
            (SignalWriter)output.getSignal().getAccessor(
            SignalWriter.class);

    long priorFramePosition = 0L;
    long priorAdjustedFramePosition = 0L;
    long bytesRead = 0L;
    int bytesPerFrame = format.getFrameSize();
    long framesTarget = framesLeft;
    long startTime = System.currentTimeMillis();

    try
    {
        inputLine =
                (TargetDataLine)mixer.getLine(lineInfo);

        // Cleared so the open wait starts from a known state.
        lineState = 0;

        // For 16-bit stereo (4-byte frames) at 44100 Hz the requested buffer is 44100 × 4 = 176400
        // bytes.
        openLine(inputLine, format, startFrames * bytesPerFrame);
        startLine(inputLine);

        while (framesTarget != 0L)
        {
            progress.checkInterrupted();

            long inputFramePosition =
                    inputLine.getFramePosition();
            framePosition =
                    priorFramePosition + inputFramePosition;
            // Frames the line has captured, minus those still in its buffer and those already
            // read, clamped at 0, plus the carry-over. With 4-byte frames, position 10000, 8000
            // bytes available (2000 frames) and 28000 bytes read (7000 frames) give 1000.
            adjustedFramePosition =
                    priorAdjustedFramePosition
                    + Math.max(0L, inputFramePosition - inputLine.available() / bytesPerFrame - bytesRead / bytesPerFrame);

            int readFrames =
                    blockFrames;

            // Only a bounded capture shortens the last read; 1000 frames left with 2205-frame
            // blocks reads 1000.
            if (framesLeft != -1L && framesTarget < blockFrames)
            {
                readFrames = (int)framesTarget;
            }

            int readBytes =
                    inputLine.read(byteBuffer, 0, readFrames * bytesPerFrame);

            // read may return fewer bytes than asked for; integer division counts whole frames
            // only.
            readFrames = readBytes / bytesPerFrame;

            converter.convert(
                    byteBuffer,
                    0,
                    readFrames,
                    sampleBuffer,
                    0);
            if (channelMap == null)
            {
                accessor.write(
                        readFrames,
                        sampleBuffer,
                        0);
            }
            else
            {
                accessor.write(
                        readFrames,
                        channelMap,
                        sampleBuffer,
                        0);
            }

            if (framesLeft != -1L)
                framesTarget = framesTarget - readFrames;
            // Counts bytes read from the current line only; it is reset when the line is reopened.
            bytesRead = bytesRead + readFrames * bytesPerFrame;

            long now = System.currentTimeMillis();

            // After about two billion bytes, reopen the line and carry the frame positions over.
            if (bytesRead > 2000000000L)
            {
                stopLine(inputLine);

                // Taken after the stop and before the close so the totals include everything this
                // line produced.
                inputFramePosition =
                        inputLine.getFramePosition();
                framePosition =
                        priorFramePosition + inputFramePosition;
                long inputAdjustedFramePosition =
                        Math.max(0L, inputFramePosition - inputLine.available() / bytesPerFrame - bytesRead / bytesPerFrame);
                adjustedFramePosition =
                        priorAdjustedFramePosition + inputAdjustedFramePosition;

                closeLine(inputLine);

                // The carry-over keeps both positions growing across line instances while
                // bytesRead starts again from 0.
                priorFramePosition = priorFramePosition + inputFramePosition;
                priorAdjustedFramePosition = priorAdjustedFramePosition + inputAdjustedFramePosition;
                bytesRead = 0L;

                inputLine =
                        (TargetDataLine)mixer.getLine(lineInfo);
                // Cleared again before opening the new line.
                lineState = 0;

                openLine(inputLine, format, startFrames * bytesPerFrame);
                startLine(inputLine);
            }
        }
    }
	catch (InterruptedException e) {}
    catch (LineUnavailableException e)
    {
        // A separate thread reports the error, so this method goes on to its finally block without
        // waiting on ErrorLog.showError.
        new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        ErrorLog.showError(
                                "The audio input device is currently unavailable.",
                                "It may be in use by another application, or elsewhere within this application.");
                    }
                }).start();
    }
    catch (Exception e)
    {
        System.err.println(
                "JavaSoundInputProcessor exception: "
                + e.getMessage());
        e.printStackTrace();
    }
    finally
    {
        try
        {
            // stopLine acts only when the line is started and closeLine only when it is open or stopped;
            // in any other state both do nothing.
            stopLine(inputLine);
            closeLine(inputLine);
        }
        catch (InterruptedException e)
        {
            System.err.println(
                    "JavaSoundInputProcessor "
                    + TextFormat.quote(getName())
                    + " interrupted while stopping and closing input line.");
            e.printStackTrace();
        }

        try
        {
            // Runs after the line is closed, on every exit path, even if stopping or closing was
            // interrupted.
            accessor.deactivate();
        }
        catch (InterruptedException e)
        {
            System.err.println(
                    "JavaSoundInputProcessor "
                    + TextFormat.quote(getName())
                    + " interrupted while deactivating its output writer.");
            e.printStackTrace();
        }
    }
}

public void onIdle() {}

/**
 * The listener is attached before open so the OPEN event cannot be missed; if the event has
 * already set lineState to 1 the wait is skipped.
 */
private void openLine(
        final TargetDataLine inputLine,
        AudioFormatSpec format,
        int bufferBytes)
        throws LineUnavailableException, InterruptedException
{
    inputLine.addLineListener(openListener);
    inputLine.open((AudioFormat)format.getAudioFormat(), bufferBytes);

    synchronized (this)
    {
        if (lineState != 1)
            wait();
    }

    inputLine.removeLineListener(openListener);
}

/**
 * Only on macOS does this wait for the START event; elsewhere it sets lineState to 2 itself once
 * requestLineStart returns.
 */
private void startLine(final TargetDataLine inputLine)
        throws InterruptedException
{
    inputLine.addLineListener(startListener);

    requestLineStart(inputLine);

    synchronized (this)
    {
        while (lineState != 2)
        {
            if (Application.isMacOs())
            {
                wait();
            }
            else
            {
                lineState = 2;
            }
        }
    }

    inputLine.removeLineListener(startListener);
}

/**
 * start runs on a helper thread with a 5-second limit.
 */
private void requestLineStart(final TargetDataLine inputLine)
        throws InterruptedException
{
    runWithTimeout(
            new Runnable()
            {
                public void run()
                {
                    inputLine.start();
                }
            },
            "JavaSound TargetDataLine start",
            5.0);
}

/**
 * Does nothing unless lineState is 2, so a line that never started is left alone.
 */
private void stopLine(final TargetDataLine inputLine)
        throws InterruptedException
{
    if (lineState == 2)
    {
        inputLine.addLineListener(stopListener);

        requestLineStop(inputLine);

        synchronized (this)
        {
            if (lineState != 3)
                wait();
        }

        inputLine.removeLineListener(stopListener);
    }
}

private void requestLineStop(final TargetDataLine inputLine)
        throws InterruptedException
{
    runWithTimeout(
            new Runnable()
            {
                public void run()
                {
                    inputLine.stop();
                }
            },
            "JavaSound TargetDataLine stop",
            5.0);
}

/**
 * Only an open or stopped line is closed, and this waits until the CLOSE event sets lineState to 0.
 */
private void closeLine(final TargetDataLine inputLine)
        throws InterruptedException
{
    if (lineState == 1 || lineState == 3)
    {
        inputLine.addLineListener(closeListener);

        requestLineClose(inputLine);

        synchronized (this)
        {
            // The loop rechecks after each wakeup, so only the CLOSE event ends the wait.
            while (lineState != 0)
                wait();
        }

        inputLine.removeLineListener(closeListener);
    }
}

private void requestLineClose(final TargetDataLine inputLine)
        throws InterruptedException
{
    runWithTimeout(
            new Runnable()
            {
                public void run()
                {
                    inputLine.close();
                }
            },
            "JavaSound TargetDataLine close",
            5.0);
}

/**
 * Runs the runnable on a new thread and waits up to the given seconds, for example 5.0 as 5000 ms.
 * On timeout it neither stops the thread nor throws to the caller. Instead it passes a Runnable
 * that throws a RuntimeException naming the description to ComponentSizer.runLater, then returns.
 */
public static void runWithTimeout(
        Runnable runnable,
        String description,
        double seconds)
        throws InterruptedException
{

// Holds the values the nested anonymous classes share; completed is a field because a captured
// local must be final and could not be set by the worker thread.
class Guard
{
    Runnable runnable;
    String description;
    double seconds;
    boolean completed;
}

    Guard guard = new Guard();

    guard.runnable = runnable;
    guard.description = description;
    guard.seconds = seconds;

    // An anonymous object whose run is called at once, letting its body throw InterruptedException
    // to the caller.
    new Object()
    {
        public void run()
                throws InterruptedException
        {
            guard.completed = false;

            final Object monitor = new Object();
            Thread thread =
                    new Thread(
                    new Runnable()
                    {
                        public void run()
                        {
                            guard.runnable.run();

                            // Set only when the runnable returns normally; if it throws, completed
                            // stays false and no notify is sent, so the wait runs its full time
                            // and the timeout report follows.
                            guard.completed = true;

                            synchronized (monitor)
                            {
                                monitor.notifyAll();
                            }
                        }
                    });

            synchronized (monitor)
            {
                // The thread starts while this thread holds monitor, so the worker's notifyAll
                // cannot run until wait has released the lock, and an early finish is not missed.
                thread.start();
                monitor.wait(
                        (int)Math.round(
                        guard.seconds * 1000.0));
            }

            if (!guard.completed)
            {
                ComponentSizer.runLater(
                        new Runnable()
                        {
                            public void run()
                            {
                                throw new RuntimeException(
                                        guard.description
                                        + " incomplete after "
                                        + guard.seconds
                                        + " seconds.");
                            }
                        });
            }
        }
    }.run();
}
}
