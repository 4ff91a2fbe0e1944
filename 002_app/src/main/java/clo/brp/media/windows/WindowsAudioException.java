/*
 * A checked base exception: the message constructor adds a fixed prefix, and the no-argument
 * constructor leaves the message null.
 */
package clo.brp.media.windows;

public class WindowsAudioException
    extends Exception {
    public WindowsAudioException() {
        super();
    }
    
    public WindowsAudioException(String message) {
        super("Native windows audio exception: " + message);
    }
}
