package app.raven.ui;

import app.signal.AudioFileInfo;

import javax.sound.sampled.AudioFileFormat;

/**
 * A sequence of audio files read as one sound: the format of its first file, its total length in
 * frames, and its files in order.
 */
public class AudioFileSequence {
    public AudioFileFormat format;
    public long frameCount;
    public AudioFileInfo[] fileInfos;
}
