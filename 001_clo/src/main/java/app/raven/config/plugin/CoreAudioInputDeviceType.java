/*
 * Lists CoreAudio input devices found through the Apple audio hardware classes. Discovery runs
 * once, from the field initializer during construction, and getDevices returns that same array on
 * every call. If CoreAudio reports an error, or its classes or native code cannot be loaded, the
 * list is empty and construction still succeeds.
 */
package app.raven.config.plugin;

import clo.brp.error.ErrorLog;

import com.apple.audio.CAException;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioHardware;

import java.util.ArrayList;
import java.util.List;

public class CoreAudioInputDeviceType
        implements DeviceSource
{

private CoreAudioDevice[] devices = discoverDevices();

private CoreAudioDevice[] discoverDevices()
{
    try
    {
        List deviceList = new ArrayList();
        AudioDevice[] devices =
                AudioHardware.getAudioDevices();

        for (int i = 0; i != devices.length; i++)
        {
            CoreAudioDevice device =
                    CoreAudioDevice.create(
                    this,
                    devices[i]);

            // CoreAudioDevice.create can return null for a hardware device; such devices are left
            // out.
            if (device != null)
                deviceList.add(device);
        }

        return (CoreAudioDevice[])deviceList.toArray(new CoreAudioDevice[0]);
    }
    catch (CAException e)
    {
        ErrorLog.reportError(
                "CoreAudio exception: " + e.getMessage());

        return new CoreAudioDevice[0];
    }
    catch (NoClassDefFoundError e)
    {
        System.out.println(
                "Raven cannot load all classes to support CoreAudio devices so they will not be supported.  "
                + e.getMessage());
        e.printStackTrace();

        return new CoreAudioDevice[0];
    }
    catch (UnsatisfiedLinkError e)
    {
        System.out.println(e.getMessage());
        e.printStackTrace();

        return new CoreAudioDevice[0];
    }
}

public String getDisplayName()
{
    return "Macintosh CoreAudio Input Device Type";
}

public AudioInputDevice[] getDevices()
{
    return devices;
}
}
