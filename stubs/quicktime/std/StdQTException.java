// Stand-in for QuickTime for Java (QTJava), a host library of Mac and Windows machines that this one lacks.
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException {
    public StdQTException(String message) {
        super(message);
    }
}
