// Stand-in for QuickTime for Java (QTJava): this machine has no QuickTime, so no movie file opens.
package quicktime.io;

import quicktime.QTException;

public class OpenMovieFile {
    private OpenMovieFile() {
    }

    public static OpenMovieFile asRead(QTFile file) throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public void close() throws QTException {
    }
}
