// Stand-in for QuickTime for Java (QTJava), a host library of Mac and Windows machines that this one lacks.
package quicktime;

public class QTException extends Exception {
    public QTException(String message) {
        super(message);
    }
}
