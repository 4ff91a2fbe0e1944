/*
 * Enumerates CoreAudio hardware devices once, at construction, keeping each one that
 * CoreAudioInput.create turns into an input. The same fixed array is then handed out on every
 * getDevices call.
 */
package app.raven.config.plugin;

import com.apple.audio.CAException;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

public class CoreAudioInputDeviceProvider implements AudioInputDeviceProvider
{
    private CoreAudioInput[] devices;

    public CoreAudioInputDeviceProvider()
    {
        devices = loadDevices();
    }

    private CoreAudioInput[] loadDevices()
    {
        try
        {
            List list = new ArrayList();
            AudioDevice[] deviceArray = AudioHardware.getAudioDevices();

            for (int i = 0; i != deviceArray.length; i++)
            {
                AudioDevice device = deviceArray[i];
                CoreAudioInput new_ = CoreAudioInput.create(this, device);
                // A null result from create leaves that hardware device out of the list.
                if (new_ != null) list.add(new_);
            }

            return (CoreAudioInput[]) list.toArray(new CoreAudioInput[0]);
        }
        catch (CAException e)
        {
            // The failure goes to ErrorReporter; if that call returns, the provider is left with
            // an empty device list.
            ErrorReporter.throwInternalError
                ("CoreAudio exception: " + e.getMessage());

            return new CoreAudioInput[0];
        }
    }

    public String getDescription()
    {
        return "Macintosh CoreAudio Input Device Type";
    }

    public AudioInputDevice[] getDevices()
    {
        return devices;
    }
}
