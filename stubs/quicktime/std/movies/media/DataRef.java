// Stand-in for QuickTime for Java (QTJava), a host library of Mac and Windows machines that this one lacks.
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.sound.SndHandle;

public class DataRef {
    public DataRef(SndHandle handle) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }
}
