package audio.media.javasound;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

public class TimedAudioFileFormat extends AudioFileFormat {
    private double minSampleValue;
    private double maxSampleValue;

    /**
     * frameLength is passed on unchanged; the sample value range stays at 0.0 here.
     */
    public TimedAudioFileFormat(AudioFileFormat.Type type, AudioFormat format, int frameLength) {
        super(type, format, frameLength);
    }

    public double getMinSampleValue() {
        return minSampleValue;
    }

    public double getMaxSampleValue() {
        return maxSampleValue;
    }
}
