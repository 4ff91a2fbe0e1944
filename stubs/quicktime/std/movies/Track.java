// Stand-in for QuickTime for Java (QTJava): no track can be had without QuickTime, so no instance is ever made.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.std.movies.media.Media;

public class Track {
    private Track() {
    }

    public Media getMedia() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public int getDuration() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }
}
