// Stand-in for QuickTime for Java (QTJava): no movie can be had without QuickTime, so no instance is ever made.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.std.StdQTException;

public class Movie {
    private Movie() {
    }

    /**
     * Always throws in this stub, whereas QuickTime for Java's fromFile loads a movie from the
     * opened file.
     */
    public static Movie fromFile(OpenMovieFile file) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public Track getIndTrackType(int index, int trackType, int flags) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public int getTimeScale() throws StdQTException {
        throw new StdQTException("QuickTime is not installed on this machine");
    }

    public void setTimeScale(int timeScale) throws StdQTException {
        throw new StdQTException("QuickTime is not installed on this machine");
    }

    public int getDuration() throws StdQTException {
        throw new StdQTException("QuickTime is not installed on this machine");
    }
}
