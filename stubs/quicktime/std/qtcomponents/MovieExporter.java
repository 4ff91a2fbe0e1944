// Stand-in for QuickTime for Java (QTJava): exporters need QuickTime, so none can be made here.
package quicktime.std.qtcomponents;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;

public class MovieExporter {
    public MovieExporter(int subType) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public void toDataRef(DataRef destination, Movie movie, Track track, int start, int duration) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }
}
