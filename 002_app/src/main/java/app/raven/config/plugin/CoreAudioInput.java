/*
 * Wraps a CoreAudio hardware device as an input device that can be listed, configured and opened.
 * create inspects the device's input streams and picks a single-stream or multi-stream
 * construction, returning null when there are no input streams or the multi-stream scope check
 * fails. The constructor turns the first stream's raw 40-byte physical format records into a
 * sorted set of PcmFormat choices, and the first of these becomes the default setting.
 * createProcessor hands the current settings to CoreAudioInputProcessor, while getStreamFormat and
 * setStreamFormat read and write the first stream's physical format directly.
 */
package app.raven.config.plugin;

import audio.media.PcmFormat;
import app.signal.SignalProcessor;
import app.util.LabeledText;

import com.apple.audio.CAException;
import com.apple.audio.hardware.AudioDevice;
import com.apple.audio.hardware.AudioStream;
import com.apple.audio.util.AudioStreamDescription;
import com.apple.audio.util.CAMemoryObject;

import java.util.Set;
import java.util.TreeSet;

public class CoreAudioInput extends LabeledText
  implements AudioInputDevice
{
	private static class PropertyEntry {
		public int scope;
		public int element;
        PropertyEntry(int s, int e) {
        	scope = s;
        	element = e;
        }
	}
	
  /**
   * Callers must handle a null result. A single stream yields an input flag of true, and several
   * streams yield false after the compatibility check.
   */
  public static CoreAudioInput create(CoreAudioInputDeviceProvider coreaudioinputdeviceprovider, AudioDevice mixerdevice)
    throws CAException
  {
    AudioStream audiostream[] = mixerdevice.getInputStreams();
    if(audiostream.length == 0)
      return null;
    if(audiostream.length == 1)
      return createSingleStream(coreaudioinputdeviceprovider, mixerdevice, audiostream[0]);
    else
      return createMultiStream(coreaudioinputdeviceprovider, mixerdevice, audiostream);
  }

  private static CoreAudioInput createSingleStream(CoreAudioInputDeviceProvider coreaudioinputdeviceprovider, AudioDevice mixerdevice, AudioStream audiostream)
    throws CAException
  {
    return new CoreAudioInput(coreaudioinputdeviceprovider, mixerdevice, true);
  }

  private static CoreAudioInput createMultiStream(CoreAudioInputDeviceProvider coreaudioinputdeviceprovider, AudioDevice mixerdevice, AudioStream streams[])
    throws CAException
  {
    return !isFormatCompatible(mixerdevice) ? null : new CoreAudioInput(coreaudioinputdeviceprovider, mixerdevice, false);
  }

  /**
   * Every stream configuration entry must have a scope of 1. An empty list passes because the loop
   * never runs.
   */
  private static boolean isFormatCompatible(AudioDevice mixerdevice)
    throws CAException
  {
    PropertyEntry entries[] = getStreamFormats(mixerdevice);
    for(int i = 0; i != entries.length; i++)
      if(entries[i].scope != 1)
        return false;

    return true;
  }

  /**
   * The property data is a 4-byte count followed by 12-byte entries, and only the first two ints
   * of each entry are kept. With a count of 2, the entries start at bytes 4 and 16. The skipped
   * third field must still advance the offset, or every following entry would be misread.
   */
  private static PropertyEntry [] getStreamFormats(AudioDevice o)
    throws CAException
  {
	  int kAudioDevicePropertyStreamConfiguration = 1936482681; // 'slay'
	  int infoSize = o.getInputPropertyInfoSize(0, kAudioDevicePropertyStreamConfiguration);
	  CAMemoryObject propData = new CAMemoryObject(infoSize, true);
	  o.getInputProperty(0, kAudioDevicePropertyStreamConfiguration, propData);
	  int i = 0;
	  int numPairs = propData.getIntAt(i); 
	  i += 4;

	  PropertyEntry ret[] = new PropertyEntry [numPairs];
	  for (int k = 0; k != numPairs; k++) {
		  int scope = propData.getIntAt(i);
		  i += 4;
		  int element = propData.getIntAt(i);
		  i += 4;
		  // the third field of each entry is skipped
		  i += 4;
		  
		  ret[k] = new PropertyEntry(scope, element);
	  }
	  return ret;
  }

  private static String getDeviceName(AudioDevice mixerdevice)
    throws CAException
  {
    return mixerdevice.getName();
  }

  private static String getUid(AudioDevice mixerdevice)
    throws CAException
  {
    return mixerdevice.getInputCAFStringProperty(0, 1819107691).asString();
  }

  private static String getManufacturer(AudioDevice mixerdevice)
  {
    return null;
  }

  private static String getDeviceDescription(AudioDevice device)
  {
    return null;
  }

  /**
   * Records are 40 bytes apart, and record i starts at i * 40, so record 2 starts at byte 80. The
   * code reads a double sample rate and then seven ints in the order set below.
   */
  private static AudioStreamDescription readStreamDescription(CAMemoryObject captr, int i)
    throws CAException
  {
    AudioStreamDescription audiostreamdescription = new AudioStreamDescription(true);
    int j = i * 40;
    audiostreamdescription.setSampleRate(captr.getDoubleAt(j));
    j += 8;
    audiostreamdescription.setFormatID(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setFormatFlags(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setBytesPerPacket(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setFramesPerPacket(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setBytesPerFrame(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setChannelsPerFrame(captr.getIntAt(j));
    j += 4;
    audiostreamdescription.setBitsPerChannel(captr.getIntAt(j));
    j += 4;
    return audiostreamdescription;
  }
private static final double STANDARD_SAMPLE_RATES[] = {
    8000D, 11025D, 16000D, 22050D, 32000D, 44100D, 48000D
};
  private CoreAudioInputDeviceProvider plugin;
  private AudioDevice device;
  private PcmFormat formats[];
  private AudioInputConfig2 settings;
  private AudioInputConfig configUi;
  private boolean input;

  /**
   * When every description has a sample rate of 0, each is replaced by one copy per standard rate
   * with its other fields kept. Two such descriptions become fourteen, grouped by description. If
   * any rate is nonzero the array is returned unchanged, and an empty array comes back empty.
   */
  private static AudioStreamDescription[] expandSampleRates(AudioStreamDescription descriptions[])
  {
    if(!allSampleRatesZero(descriptions))
      return descriptions;
    AudioStreamDescription expanded[] = new AudioStreamDescription[descriptions.length * STANDARD_SAMPLE_RATES.length];
    int k = 0;
    for(int i = 0; i != descriptions.length; i++)
    {
      AudioStreamDescription description = descriptions[i];
      for(int j = 0; j != STANDARD_SAMPLE_RATES.length; j++)
      {
        AudioStreamDescription expandedItem = new AudioStreamDescription();
        expandedItem.setSampleRate(STANDARD_SAMPLE_RATES[j]);
        expandedItem.setFormatID(description.getFormatID());
        expandedItem.setFormatFlags(description.getFormatFlags());
        expandedItem.setBytesPerPacket(description.getBytesPerPacket());
        expandedItem.setFramesPerPacket(description.getFramesPerPacket());
        expandedItem.setBytesPerFrame(description.getBytesPerFrame());
        expandedItem.setChannelsPerFrame(description.getChannelsPerFrame());
        expandedItem.setBitsPerChannel(description.getBitsPerChannel());
        expanded[k++] = expandedItem;
      }

    }

    return expanded;
  }

  private static boolean allSampleRatesZero(AudioStreamDescription descriptions[])
  {
    for(int i = 0; i != descriptions.length; i++)
      if(descriptions[i].getSampleRate() != 0.0D)
        return false;

    return true;
  }

  /**
   * Returns null for descriptions that cannot become a PcmFormat: a different format ID, a bit
   * depth that is not a multiple of 8 while flag 8 is set, more than one frame per packet, or a
   * frame that does not split evenly across its channels. For example, 7 bytes and 2 channels give
   * 3 bytes per sample, but 2 × 3 ≠ 7, so the description is rejected.
   */
  private static PcmFormat toMediaFormat(AudioStreamDescription audiostreamdescription)
  {
    int formatFlags = audiostreamdescription.getFormatFlags();
    if(audiostreamdescription.getFormatID() != 0x6c70636d)
      return null;
    int bitsPerChannel = audiostreamdescription.getBitsPerChannel();
    if(bitsPerChannel % 8 != 0 && (formatFlags & 8) != 0)
      return null;
    int bytesPerFrame = audiostreamdescription.getBytesPerFrame();
    int bytesPerPacket = audiostreamdescription.getBytesPerPacket();
    int framesPerPacket = audiostreamdescription.getFramesPerPacket();
    if(framesPerPacket != 1 || bytesPerPacket != framesPerPacket * bytesPerFrame)
      return null;
    int channelsPerFrame = audiostreamdescription.getChannelsPerFrame();
    int bytesPerSample = bytesPerFrame / channelsPerFrame;
    if(bytesPerFrame != channelsPerFrame * bytesPerSample)
      return null;
    // Only 32 bits declared in 3-byte samples may exceed the storage size, and that case is
    // recorded as 24 bits.
    if(bitsPerChannel > bytesPerSample * 8)
    {
      if(bytesPerSample != 3 || bitsPerChannel != 32)
        return null;
      bitsPerChannel = 24;
    }
    // notFloat is set when flag bit 1 is clear. signed is forced true when bit 1 is set and
    // otherwise comes from bit 4. Bits 2 and 0x10 fill the two booleans after bytesPerSample.
    boolean notFloat = (formatFlags & 1) == 0;
    boolean signed = !notFloat || (formatFlags & 4) != 0;
    return new PcmFormat(audiostreamdescription.getSampleRate(), channelsPerFrame, bitsPerChannel, signed, notFloat, bytesPerSample, (formatFlags & 2) != 0, (formatFlags & 0x10) != 0, audiostreamdescription);
  }

  /**
   * formats must be filled before settings is built, because the default configuration is
   * formats[0].
   */
  public CoreAudioInput(CoreAudioInputDeviceProvider coreaudioinputdeviceprovider, AudioDevice audioDevice, boolean flag)
    throws CAException
  {
    super(getDeviceName(audioDevice), getUid(audioDevice), getManufacturer(audioDevice), getDeviceDescription(audioDevice));
    plugin = coreaudioinputdeviceprovider;
    device = audioDevice;
    input = flag;
    formats = getSupportedFormats(device);
    settings = new AudioInputConfig2(formats[0], null);
  }

  public AudioDevice getDevice()
  {
    return device;
  }

  /**
   * Fetches the stream list on every call. An index at or past the stream count throws
   * IllegalArgumentException naming both numbers.
   */
  public AudioStream getInputStream(int i)
    throws CAException
  {
    AudioStream streams[] = device.getInputStreams();
    if(i >= streams.length)
      throw new IllegalArgumentException((new StringBuffer()).append("Bad stream number ").append(i).append(" for device with only ").append(streams.length).append(" streams.").toString());
    else
      return streams[i];
  }

  public AudioInputDeviceProvider getDeviceType() {
    return plugin;
  }
  
  public boolean supportsConfiguration() {
    return true;
  }

  /**
   * Built on the first call from the formats read at construction, then reused.
   */
  public AudioInputConfig getConfigUi() {
    if (configUi == null) {
    	configUi = new BasicAudioInputDeviceConfigurationUi(formats);
    }
    return configUi;
  }

  /**
   * Returns a new AudioInputConfig2 built from the current settings. setConfig likewise builds a
   * new one from its argument, which must be an AudioInputConfig2 or the cast throws.
   */
  public Object getConfig() { 
	  return new AudioInputConfig2(settings); 
  }
  public void setConfig(Object config) { 
	  settings = new AudioInputConfig2((AudioInputConfig2)config); 
  }

  public boolean isInput() { return input; }
  
  public double getSampleRate() {
	  return settings.format.getSampleRate();
  }

  public int getChannelCount() {
	  return settings.format.getChannels();
  }

  public SignalProcessor createProcessor() {
    return new CoreAudioInputProcessor("CoreAudio input", this, settings);
  }
  
  /**
   * Reads only the first stream's formats. With several streams, each format is rebuilt with the
   * stream count as its channel count, so 4 streams report 4 channels. The TreeSet drops the
   * duplicates this rebuilding can create and sorts by PcmFormat's natural order, which decides
   * the default format.
   */
  private static PcmFormat[] getSupportedFormats(AudioDevice device)
    throws CAException
  {
    AudioStream streams[] = device.getInputStreams();
    int numInputStreams = streams.length;
    if(numInputStreams == 0)
      return new PcmFormat[0];
    AudioStreamDescription descriptions[] = getStreamDescriptions(streams[0]);
    Set formatSet = new TreeSet();
    for(int i = 0; i != descriptions.length; i++)
    {
      PcmFormat format = toMediaFormat(descriptions[i]);
      if(format != null && numInputStreams != 1)
        format = new PcmFormat(format.getSampleRate(), numInputStreams, format.getSampleSize(), format.isSigned(), format.getBytesStored(), format.isBigEndian(), format.isLeftJustified(), format.getTag());
      if(format != null)
        formatSet.add(format);
    }

    return (PcmFormat[])formatSet.toArray(new PcmFormat[0]);
  }

  /**
   * The property size divided by 40 gives the record count, so 120 bytes hold three records. Any
   * remainder is ignored.
   */
  private static AudioStreamDescription[] getStreamDescriptions(AudioStream stream)
    throws CAException
  {
	int kAudioStreamPropertyPhysicalFormats = 1885762595; // 'pft#'
    int i = stream.getPropertyInfoSize(0, kAudioStreamPropertyPhysicalFormats);
    CAMemoryObject captr = new CAMemoryObject(i, true);
    stream.getProperty(0, kAudioStreamPropertyPhysicalFormats, captr);
    int j = i / 40;
    AudioStreamDescription audiostreamdescription[] = new AudioStreamDescription[j];
    for(int k = 0; k != j; k++)
      audiostreamdescription[k] = readStreamDescription(captr, k);

    return expandSampleRates(audiostreamdescription);
  }

  public AudioStreamDescription getStreamFormat()
    throws CAException
  {
	int kAudioStreamPropertyPhysicalFormat = 1885762592; // 'pft '
    AudioStream stream = getInputStream(0);
    int i = stream.getPropertyInfoSize(0, kAudioStreamPropertyPhysicalFormat);
    CAMemoryObject captr = new CAMemoryObject(i, true);
    stream.getProperty(0, kAudioStreamPropertyPhysicalFormat, captr);
    return readStreamDescription(captr, 0);
  }

  /**
   * Writes the format only when at least one of the eight compared fields differs from the current
   * physical format, using the same property ID as getStreamFormat.
   */
  public void setStreamFormat(AudioStreamDescription audiostreamdescription)
    throws CAException
  {
    if(!sameFormat(getStreamFormat(), audiostreamdescription))
      getInputStream(0).setProperty(null, 0, 1885762592, audiostreamdescription);
   }

  private static boolean sameFormat(AudioStreamDescription first, AudioStreamDescription second)
  {
    return first.getSampleRate() == second.getSampleRate() && first.getFormatID() == second.getFormatID() && first.getFormatFlags() == second.getFormatFlags() && first.getBytesPerPacket() == second.getBytesPerPacket() && first.getFramesPerPacket() == second.getFramesPerPacket() && first.getBytesPerFrame() == second.getBytesPerFrame() && first.getChannelsPerFrame() == second.getChannelsPerFrame() && first.getBitsPerChannel() == second.getBitsPerChannel();
  }

}
