// Stand-in for QuickTime for Java (QTJava), a host library of Mac and Windows machines that this one lacks.
package quicktime.io;

import java.io.File;

public class QTFile extends File {
    public QTFile(String path) {
        super(path);
    }
}
