// Stand-in for QuickTime for Java (QTJava): no sound description can be had without QuickTime.
package quicktime.std.movies.media;

public class SoundDescription extends SampleDescription {
    private SoundDescription() {
    }

    public int getNumberOfChannels() {
        return 0;
    }

    public int getNumChannels() {
        return 0;
    }

    public float getSampleRate() {
        return 0;
    }

    public int getSampleSize() {
        return 0;
    }
}
