// Stand-in for QuickTime for Java (QTJava): no sound description can be had without QuickTime.
package quicktime.std.movies.media;

import quicktime.std.StdQTException;

public class SoundDescription extends SampleDescription {
    private SoundDescription() {
    }

    private static StdQTException missing() {
        return new StdQTException("QuickTime is not installed on this machine");
    }

    public int getNumberOfChannels() throws StdQTException {
        throw missing();
    }

    public int getNumChannels() throws StdQTException {
        throw missing();
    }

    public float getSampleRate() throws StdQTException {
        throw missing();
    }

    public int getSampleSize() throws StdQTException {
        throw missing();
    }
}
