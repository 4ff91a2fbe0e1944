package app.signal;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;

/**
 * One file of a sequence of audio files: its format, its length in frames, and the frame of the
 * sequence at which it starts.
 */
public class AudioFileInfo {
    public File file;
    public AudioFileFormat format;
    public long frameCount;
    public long startFrame;
}
