/*
 * Turns JavaSound capture lines into AudioInputDevice objects. getDevices walks each mixer's
 * target lines. It keeps those whose class is TargetDataLine and that offer a PCM format, and
 * wraps each in the inner JavaSoundInputDevice. Format discovery runs mediaFormatsOf,
 * toMediaFormats, addFormats, addFormat and withSampleRate in turn, building a sorted set of
 * AudioFormatSpec without duplicates. Each device starts on its first format and builds a
 * JavaSoundInputProcessor from its current settings.
 */
package app.raven.config.plugin;

import clo.brp.media.AudioFormatSpec;
import audio.signal.InputProcessor;
import audio.util.DeviceInfoBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

/**
 * Every TargetDataLine of every JavaSound mixer that reports at least one PCM format becomes an input
 * device. The list is rebuilt on each getDevices call.
 */
public class JavaSoundInputDeviceType
        implements DeviceSource
{
/**
 * Loaded by name the first time getDevices compares a line class, then reused.
 */
static Class targetLineClass;
/**
 * Rates substituted when a line format leaves its frame rate unspecified.
 */
private static float[] sampleRates =
        {44100.0f, 48000.0f};

public String getDisplayName()
{
    return "JavaSound Audio Input";
}

public AudioInputDevice[] getDevices()
{
    Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
    List inputDevices = new ArrayList();

    for (int i = 0; i != mixerInfo.length; i++)
    {
        Mixer mixer =
                AudioSystem.getMixer(mixerInfo[i]);
        Line.Info[] lineInfo = mixer.getTargetLineInfo();

        for (int j = 0; j != lineInfo.length; j++)
        {
            // Identity comparison of Class objects; the conditional fills targetLineClass on the
            // first line examined, and if the class cannot be loaded classForName throws
            // NoClassDefFoundError out of getDevices.
            if (lineInfo[j].getLineClass() ==
                    (targetLineClass == null ?
                        (targetLineClass =
                            classForName(
                            "javax.sound.sampled.TargetDataLine"))
                        : targetLineClass))
            {
                DataLine.Info dataLineInfo =
                        (DataLine.Info)lineInfo[j];

                // A line with no PCM format is skipped, which is what keeps formats[0] valid in
                // the device constructor, where the formats are computed again.
                if (mediaFormatsOf(dataLineInfo).length != 0)
                {
                    // j, the line's index within its mixer, becomes part of the device name.
                    inputDevices.add(
                            new JavaSoundInputDevice(
                            mixerInfo[i],
                            dataLineInfo,
                            j));
                }
            }
        }
    }

    return (AudioInputDevice[])inputDevices.toArray(new AudioInputDevice[0]);
}

static Class classForName(String name)
{
    try
    {
        return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
        // Rethrown as an unchecked error so callers need no throws clause.
        throw new NoClassDefFoundError(e.getMessage());
    }
}

static String deviceName(String mixerName, int lineIndex)
{
    return makeDeviceName(mixerName, lineIndex);
}

private static String makeDeviceName(
        String mixerName,
        int lineIndex)
{
    String name = mixerName;

    // Only this exact mixer name is replaced; every other name is used as given.
    if (name.equals("Microsoft Sound Mapper"))
    {
        name = "Default Windows Audio Device";
    }

    // The first line keeps the plain mixer name and later ones get a one-based suffix, so index 1
    // on a mixer named "Mixer" becomes "Mixer 2".
    if (lineIndex != 0)
        name = name + " " + (lineIndex + 1);

    return name;
}

static AudioFormatSpec[] mediaFormatsOf(DataLine.Info dataLineInfo)
{
    return toMediaFormats(dataLineInfo);
}

private static AudioFormatSpec[] toMediaFormats(DataLine.Info dataLineInfo)
{
    AudioFormat[] audioFormats = dataLineInfo.getFormats();
    // TreeSet sorts the specs and drops those it finds equal, which requires AudioFormatSpec
    // objects to be comparable with each other.
    Set formats = new TreeSet();

    for (int i = 0; i != audioFormats.length; i++)
    {
        AudioFormat audioFormat = audioFormats[i];
        AudioFormat.Encoding encoding =
                audioFormat.getEncoding();

        // Encodings other than signed or unsigned PCM are skipped.
        if (!encoding.equals(
                AudioFormat.Encoding.PCM_SIGNED)
                && !encoding.equals(
                AudioFormat.Encoding.PCM_UNSIGNED))
        {
            continue;
        }

        addFormats(audioFormat, formats);
    }

    return (AudioFormatSpec[])formats.toArray(new AudioFormatSpec[0]);
}

private static void addFormats(AudioFormat audioFormat, Set formats)
{
    // -1 is AudioSystem.NOT_SPECIFIED: a 16-bit stereo format with no set rate yields two specs,
    // at 44100 Hz and 48000 Hz, while a format with a fixed rate yields one.
    if (audioFormat.getFrameRate() == -1.0f)
    {
        for (int i = 0; i != sampleRates.length; i++)
            addFormat(audioFormat, sampleRates[i], formats);
    }
    else
    {
        addFormat(audioFormat, audioFormat.getFrameRate(), formats);
    }
}

private static void addFormat(
        AudioFormat format,
        float newSampleRate,
        Set formats)
{
    AudioFormat.Encoding encoding =
            format.getEncoding();
    // Any encoding that is not PCM_SIGNED here is PCM_UNSIGNED, because toMediaFormats filtered
    // out the rest.
    boolean signed =
            encoding.equals(AudioFormat.Encoding.PCM_SIGNED);

    // The last argument is a JavaSound AudioFormat with the chosen rate filled in.
    formats.add(
            new AudioFormatSpec(
            newSampleRate,
            format.getChannels(),
            format.getSampleSizeInBits(),
            signed,
            format.isBigEndian(),
            true,
            withSampleRate(format, newSampleRate)));
}

private static AudioFormat withSampleRate(
        AudioFormat format,
        float sampleRate)
{
    // The frame rate is set equal to the sample rate, as holds for PCM, where a frame carries one
    // sample per channel; encoding, sample size, channels, frame size and byte order are kept.
    return new AudioFormat(
            format.getEncoding(),
            sampleRate,
            format.getSampleSizeInBits(),
            format.getChannels(),
            format.getFrameSize(),
            sampleRate,
            format.isBigEndian());
}


/**
 * Non-static so getType can return the enclosing JavaSoundInputDeviceType instance.
 */
private class JavaSoundInputDevice extends DeviceInfoBase
        implements AudioInputDevice
{
private Mixer.Info mixerInfo;
private DataLine.Info lineInfo;
private AudioFormatSpec[] formats;
private InputSettings settings;
private DeviceConfigUi configUi;

public JavaSoundInputDevice(
        Mixer.Info mixerInfo,
        DataLine.Info lineInfo,
        int lineIndex)
{
    super(
            JavaSoundInputDeviceType.deviceName(
            mixerInfo.getName(),
            lineIndex),
            mixerInfo.getVendor(),
            mixerInfo.getVersion(),
            mixerInfo.getDescription());

    this.mixerInfo = mixerInfo;
    this.lineInfo = lineInfo;
    formats =
            JavaSoundInputDeviceType.mediaFormatsOf(this.lineInfo);
    // Default settings use the first format in sorted order and a null channel map.
    settings =
            new InputSettings(
            formats[0],
            null);
}

public DeviceSource getType()
{
    return JavaSoundInputDeviceType.this;
}

public boolean isConfigurable()
{
    return true;
}

public DeviceConfigUi getConfigUi()
{
    // Built on first request and reused afterwards.
    if (configUi == null)
        configUi =
                new BasicAudioInputDeviceConfigurationUi(formats);

    return configUi;
}

/**
 * Both directions go through the InputSettings copy constructor, so the device never stores the
 * caller's object or hands out its own.
 */
public Object copySettings()
{
    return new InputSettings(settings);
}

public void setSettings(Object settings)
{
    this.settings = new InputSettings((InputSettings)settings);
}

public double getSampleRate()
{
    return settings.format.getFrameRate();
}

public int getChannelCount()
{
    return settings.getChannelCount();
}

public InputProcessor createProcessor()
{
    // 1.0 is the pre-roll and 0.05 the read-block length, both in seconds; at 44100 Hz they become
    // a 44100-frame line buffer and 2205-frame reads.
    return new JavaSoundInputProcessor(
            "JavaSoundInputProcessor",
            mixerInfo,
            lineInfo,
            settings,
            1.0,
            0.05);
}
}
}
