/*
 * Command-line probe that prints every Java Sound mixer and its target lines. For each line whose
 * class is TargetDataLine, it lists the supported formats and tries to open and close the line
 * with the first one. It then builds a DataLine.Info request for a 44.1 kHz, 32-bit, mono, signed,
 * big-endian TargetDataLine and prints the formats that request carries. Everything goes to
 * standard output, and nothing is kept.
 */
package app.raven.config.plugin;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class JavaSoundInputSupportTest {

    // ================================================================
    // STATIC VARIABLES
    // ================================================================

    static Class targetDataLineClass;

    // ================================================================
    // MAIN ROUTINE
    // ================================================================

    public static void main(String[] args) {
        // Display the information about all the devices.
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        Mixer[] mixers = new Mixer[mixerInfo.length];
        for (int i = 0; i < mixerInfo.length; ++i)
        {
            System.out.println("Mixer info:   " + mixerInfo[i]);
            mixers[i] = AudioSystem.getMixer(mixerInfo[i]);
            Line.Info[] li = mixers[i].getTargetLineInfo();
            for (int j = 0; j < li.length; ++j)
            {
                System.out.println("Line info:   " + li[j]);
                // The line's class is compared by identity with TargetDataLine itself, so lines of
                // any other class are only printed and never opened.
                if (li[j].getLineClass() ==
                        (targetDataLineClass == null ?
                                (targetDataLineClass = loadClass("javax.sound.sampled.TargetDataLine")) :
                                targetDataLineClass))
                {
                    System.out.println("   instance of TargetDataLine");
                    DataLine.Info tli = (DataLine.Info)li[j];
                    AudioFormat[] sf = tli.getFormats();
                    for (int k = 0; k < sf.length; ++k)
                    {
                        System.out.println("Line formats supported:   " + sf[k]);
                    }
                    // Only the first listed format is tried, and a LineUnavailableException from
                    // getLine or open is reported as a failed open before the loop moves on to the
                    // next line.
                    System.out.println("Asking audio system for a line.");
                    try
                    {
                        TargetDataLine dataLine = (TargetDataLine)AudioSystem.getLine(tli);
                        System.out.println("Opening the line.");
                        dataLine.open(sf[0]);
                        System.out.println("Line open succeeded.");
                        dataLine.close();
                    }
                    catch (LineUnavailableException e)
                    {
                        System.out.println("Line open failed.");
                    }
                }
            }
            // The check runs after the inner loop, so this message appears only when the mixer has
            // no target lines at all, whatever their class.
            if (li.length == 0)
            {
                System.out.println("No target lines supported.");
            }
        }
        // The request is built locally rather than taken from a mixer, so the formats printed next
        // come from this Info object, which holds the one format passed in.
        Line.Info li2 = new DataLine.Info(
                (targetDataLineClass == null ?
                        (targetDataLineClass = loadClass("javax.sound.sampled.TargetDataLine")) :
                        targetDataLineClass), new AudioFormat(44100.0F, 32, 1, true, true));
        AudioFormat[] formats = ((DataLine.Info)li2).getFormats();
        for (int i = 0; i < formats.length; ++i)
        {
            System.out.println(formats[i]);
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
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
} // class JavaSoundInputSupportTest
