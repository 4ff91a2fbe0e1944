// Stand-in for QuickTime for Java (QTJava): this machine has no QuickTime, so opening a session fails.
package quicktime;

public class QTSession {
    public static void open() throws QTException {
        throw new QTException("QuickTime is not installed on this machine");
    }

    public static void close() {
    }
}
