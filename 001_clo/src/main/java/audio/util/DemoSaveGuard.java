/*
 * Saving serialized objects or audio to disk is allowed only when MainFrame reports a full
 * version. Otherwise each save method passes a warning to ComponentSizer.runLater and throws
 * DemoException before any file is touched. Sound saving connects a signal to an AudioFileWriter
 * sink and drives it through initialize and process. The trimmed variant reuses a writer built by
 * the caller and moves its start frame. initUi starts DemoTimer once and ends the process if its
 * classes cannot be loaded.
 */
package audio.util;

import clo.brp.exception.DemoException;
import clo.brp.raven.ui.MainFrame;
import audio.signal.AudioFileWriter;
import audio.signal.Signal;
import audio.signal.SignalSink;
import clo.brp.ui.DemoTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.JOptionPane;

/**
* This utility class is used to determine if the full version is being used,
* and if it is not, then the object is not converted into a serialized form,
* but otherwise, all objects that implement <code>Serializable</code> can be
* saved.
**/
public class DemoSaveGuard {
    private static boolean isFullVersion() {
        return MainFrame.getInstance().isFullVersion();
    }

    public static void saveObject(Serializable o, File file)
    throws FileNotFoundException,
    IOException,
    DemoException {
        // The check comes before the FileOutputStream is opened, so in the demo no file is created
        // or truncated.
        if (! isFullVersion()) {
            showDemoWarning();
            throw new DemoException("This object cannot be saved in the demo version.");
        }

        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream out = new ObjectOutputStream(fos);
        out.writeObject(o);
    }

    public static void saveSound(
        Signal signal,
        File file,
        AudioFileFormat fileFormat
    )
    throws InterruptedException,
    DemoException {
        if (! isFullVersion()) {
            showDemoWarning();
            throw new DemoException("The sound cannot be saved in the demo version.");
        }

        // The writer receives the frame count of the signal's available extent at the time of the
        // call.
        SignalSink out =
            new AudioFileWriter("AudioFileWriter", file.getPath(), true, fileFormat,
                signal.getAvailableExtent().getFrameCount());

        // The input named "Input" is connected before initialize. The order is connect,
        // initialize, process, then waitUntilDone, which blocks the caller; that is why
        // InterruptedException is declared.
        out.getInput("Input").connect(signal);
        out.initialize();
        out.process();
        out.waitUntilDone();
    }

    public static void saveSoundTrimmed(
        AudioFileWriter fileWriter,
        double leader
    )
    throws DemoException {
        if (! isFullVersion()) {
            showDemoWarning();
            throw new DemoException("The sound cannot be saved in the demo version.");
        }

        Signal newSignal = fileWriter.getInput("Input").getSignal();
        FrameRange newRange = newSignal.getAvailableExtent();

        // An empty extent skips the start-frame change and leaves the writer's start frame as it
        // was.
        if (! newRange.isEmpty()) {
            // Seconds of leader become frames by multiplying by the frame rate and rounding, e.g.
            // 0.5 s at 44100 Hz gives 22050 frames.
            long startFrame = Math.round(leader * newSignal.getFrameRate());
            // The start is that many frames back from one past the end frame, so only the final
            // leader seconds are written: with end frame 99999 and 22050 frames the start is
            // 77950.
            fileWriter.setStartFrame(newRange.getEndFrame() + 1 - startFrame);
        }

        // Unlike saveSound, this returns without waiting for the writer to finish.
        fileWriter.initialize();
        fileWriter.process();
    }

    /**
     * One Runnable instance is reused for every warning.
     */
    private static Runnable demoWarning = new DemoWarning();

    public static void showDemoWarning() {
        ComponentSizer.runLater(demoWarning);
    }

    private static boolean initialized = false;

    /**
     * The flag is set before the timer starts, so a repeated call returns at once and never starts
     * DemoTimer twice.
     */
    public static void initUi() {
        if (initialized) {
            return;
        }

        initialized = true;

        try {
            // A NoClassDefFoundError here means DemoTimer or a class it needs could not be loaded.
            // The error is printed and shown, then the process exits with status -1.
            DemoTimer.start();
        } catch (NoClassDefFoundError err) {
            System.out.println(err.getMessage());
            err.printStackTrace();

            JOptionPane.showMessageDialog(
                null,
                "Some classes could not be loaded.\n" +
                    "Make sure you have all of the necessary files.",
                "Unknown class error",
                JOptionPane.ERROR_MESSAGE
            );

            System.exit(-1);
        }
    }

    /**
     * No instances are created; the class offers only static methods.
     */
    private DemoSaveGuard() {
    }
}
