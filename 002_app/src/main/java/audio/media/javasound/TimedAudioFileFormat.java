package audio.media.javasound;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

public class TimedAudioFileFormat extends AudioFileFormat {
    private double sampleRate;
    private double duration;

    /**
     * frameLength is passed on unchanged; sample rate and duration stay at 0.0 here.
     */
    public TimedAudioFileFormat(AudioFileFormat.Type type, AudioFormat format, int frameLength) {
        super(type, format, frameLength);
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public double getDuration() {
        return duration;
    }
}
