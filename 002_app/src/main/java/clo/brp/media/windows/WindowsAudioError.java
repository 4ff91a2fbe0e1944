/*
 * An unchecked counterpart to WindowsAudioException that passes its message on without any prefix.
 */
package clo.brp.media.windows;

public class WindowsAudioError
    extends RuntimeException {
    public WindowsAudioError() {
        super();
    }
    
    public WindowsAudioError(String message) {
        super(message);
    }
}
