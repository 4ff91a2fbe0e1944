/*
 * Deletes the ALSA configuration that other tests write, so Java Sound finds no output device,
 * then opens and plays a one-second tone. The watcher closes the Error dialog with OK, and
 * playback must end with selectionMode back at 0 and no cursor time.
 */
package app.raven.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;

import org.junit.jupiter.api.Test;

/** Playback without any audio device says so, as the code has it. */
class NoAudioDeviceTest {
    @Test
    void playingWithNoDeviceGivesTheCodesMessage() throws Exception {
        // delete returns false without an error when the file is not there.
        new File(System.getenv("HOME"), ".asoundrc").delete();
        File wav = Program.sound("tone.wav", AudioFileFormat.Type.WAVE, 44100,
            new double[][] {Program.tone(44100, 1, 440, 0, 1)});
        Program.press("Error", "OK");
        Program.start(new String[] {wav.getPath()});
        SignalFrame frame = (SignalFrame) MainFrame.getInstance().getActiveFrame();
        Program.menu("Play", "Play");
        Program.waitFor("the device message", () -> Program.saw("output audio device"));
        Program.waitFor("the end of playback", () -> frame.selectionMode == 0);
        assertEquals(0, frame.selectionMode);
        // A NaN playback time means that no cursor position is shown.
        assertTrue(Double.isNaN(frame.getPlaybackTime()));
    }
}
