// Stand-in for QuickTime for Java (QTJava): no media can be had without QuickTime, so no instance is ever made.
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.clocks.TimeInfo;

public class Media {
    private Media() {
    }

    public SampleDescription getSampleDescription(int index) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public int getSampleCount() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public int getTimeScale() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public TimeInfo sampleNumToMediaTime(int sampleNumber) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }
}
