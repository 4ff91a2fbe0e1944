/*
 * Lists Windows native input devices and the PCM formats each one accepts. getDevices builds one
 * DeviceEntry per device index. Each entry opens its device, uses the device name as its label,
 * probes channel, rate and depth combinations, and defaults to the first supported format in
 * sorted order. Buffer length and buffer count are read from preferences once, when the class
 * loads, and passed to every processor.
 */
package app.raven.config.plugin;

import clo.brp.media.windows.WindowsAudioFormat;
import clo.brp.media.windows.WindowsAudioInputDevice;
import clo.brp.media.windows.WindowsAudioSystem;
import audio.media.PcmFormat;
import app.raven.Application;
import app.signal.SignalProcessor;
import app.util.LabeledText;
import app.util.PropertyManager;

import java.util.TreeSet;

public class WindowsNativeAudioInput
  implements AudioInputDeviceProvider
{
  private static final int CHANNEL_COUNTS[] = {1, 2};
  private static final int SAMPLE_RATES[] = {8000, 16000, 32000, 11025, 22050, 44100, 48000, 96000};
  private static final int BIT_DEPTHS[] = {8, 16};
  private static final String BUFFER_SIZE_PROPERTY;
  private static final String NUM_BUFFERS_PROPERTY;
  private static double bufferSeconds;
  private static int numBuffers;

  public WindowsNativeAudioInput()
  {
  }

  public String getDescription()
  {
    return "Windows Native Audio Input";
  }

  /**
   * Probes up to 2 × 8 × 2 = 32 combinations and skips channel counts above the device's own, so a
   * one-channel device gets at most 16 probes. 8-bit formats are marked unsigned and 16-bit
   * formats signed. The TreeSet sorts the results, so the order of the arrays above does not
   * decide the default.
   */
  private static PcmFormat[] findSupportedFormats(WindowsAudioInputDevice windowsaudioinputdevice)
  {
    TreeSet treeset = new TreeSet();
    for(int i = 0; i != CHANNEL_COUNTS.length; i++)
    {
      int channels = CHANNEL_COUNTS[i];
      if(channels <= windowsaudioinputdevice.getNumChannels())
      {
        for(int k = 0; k != SAMPLE_RATES.length; k++)
        {
          int sampleRate = SAMPLE_RATES[k];
          for(int n = 0; n != BIT_DEPTHS.length; n++)
          {
            int bitDepth = BIT_DEPTHS[n];
            if(windowsaudioinputdevice.isFormatSupported(new WindowsAudioFormat(sampleRate, channels, bitDepth)))
              treeset.add(new PcmFormat(sampleRate, channels, bitDepth, bitDepth != 8, false, true, null));
          }

        }

      }
    }

    return (PcmFormat[])treeset.toArray(new PcmFormat[0]);
  }

  /**
   * Each index from 0 to the device count minus one becomes an entry, and a count of 0 gives an
   * empty array.
   */
  public AudioInputDevice[] getDevices()
  {
    int i = WindowsAudioSystem.getNumInputDevices();
    AudioInputDevice devices[] = new AudioInputDevice[i];
    for(int j = 0; j != i; j++)
      devices[j] = new DeviceEntry(j);

    return devices;
  }

  static double getBufferSeconds()
  {
    return bufferSeconds;
  }

  static int getNumBuffers()
  {
    return numBuffers;
  }

  static PcmFormat[] getFormats(WindowsAudioInputDevice windowsaudioinputdevice)
  {
    return findSupportedFormats(windowsaudioinputdevice);
  }

  /**
   * These are the only assignments to the buffer settings, so preference changes made after class
   * loading do not reach them. The defaults are 0.05 seconds per buffer and 40 buffers.
   */
  static 
  {
    BUFFER_SIZE_PROPERTY = Application.getPrefKey("audioInput.windowsNative.bufferSize");
    NUM_BUFFERS_PROPERTY = Application.getPrefKey("audioInput.windowsNative.numBuffers");
    bufferSeconds = PropertyManager.getDouble(BUFFER_SIZE_PROPERTY, 0.05D);
    numBuffers = PropertyManager.getInt(NUM_BUFFERS_PROPERTY, 40);
  }

  /**
   * Declared as a non-static inner class so that getDeviceType can return the enclosing provider.
   */
  private class DeviceEntry extends LabeledText
    implements AudioInputDevice
  {
    private WindowsAudioInputDevice device;
    private PcmFormat formats[];
    private AudioInputConfig2 settings;
    private AudioInputConfig configUi;

    public AudioInputDeviceProvider getDeviceType()
    {
      return WindowsNativeAudioInput.this;
    }

    public boolean supportsConfiguration()
    {
      return true;
    }

    public AudioInputConfig getConfigUi()
    {
      if(configUi == null)
        configUi = new BasicAudioInputDeviceConfigurationUi (formats);
      return configUi;
    }

    public Object getConfig()
    {
      return new AudioInputConfig2(settings);
    }

    public void setConfig(Object obj)
    {
      settings = new AudioInputConfig2((AudioInputConfig2)obj);
    }

    public double getSampleRate()
    {
      return settings.format.getSampleRate();
    }

    public int getChannelCount()
    {
      return settings.format.getChannels();
    }

    public SignalProcessor createProcessor()
    {
      return new WindowsAudioInputProcessor("WindowsAudioInputProcessor", device, settings, WindowsNativeAudioInput.getBufferSeconds(), WindowsNativeAudioInput.getNumBuffers());
    }

    public DeviceEntry(int i)
    {
      device = WindowsAudioSystem.createInputDevice(i);
      setLabel(device.getName());
      formats = WindowsNativeAudioInput.getFormats(device);
      // With no supported format the entry is still listed, but has no format selected.
      settings = new AudioInputConfig2(formats.length > 0 ? formats[0] : null, null);
    }
  }

}
