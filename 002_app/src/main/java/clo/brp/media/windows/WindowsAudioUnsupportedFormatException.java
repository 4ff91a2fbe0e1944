/*
 * A checked exception with a fixed unsupported-format message, which follows the parent's prefix.
 */
package clo.brp.media.windows;

public class WindowsAudioUnsupportedFormatException
    extends WindowsAudioException {
    public WindowsAudioUnsupportedFormatException() {
        super("Unsupported data format.");
    }
}
