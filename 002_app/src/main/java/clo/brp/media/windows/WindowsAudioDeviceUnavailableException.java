/*
 * A checked exception with a fixed device-unavailable message, to which the parent class adds its
 * prefix.
 */
package clo.brp.media.windows;

public class WindowsAudioDeviceUnavailableException
    extends WindowsAudioException {
    public WindowsAudioDeviceUnavailableException() {
        super("Device unavailable.");
    }
}
