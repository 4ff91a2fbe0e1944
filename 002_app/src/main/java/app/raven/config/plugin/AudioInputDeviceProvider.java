/*
 * A device provider that enumerates the audio input devices it offers.
 */
package app.raven.config.plugin;

public interface AudioInputDeviceProvider extends DeviceProvider
{
    public AudioInputDevice[] getDevices();
}
