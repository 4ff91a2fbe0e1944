/*
 * Lists JavaSound capture devices: every TargetDataLine offered by any mixer whose formats yield
 * at least one PCM format becomes a MixerInputDevice. Each device names itself from its mixer,
 * keeps the PCM formats derived from its line, and holds a private copy of its configuration. It
 * builds a JavaSoundInputProcessor from the mixer, line and current configuration, with a
 * one-second line buffer and 0.05-second read chunks.
 */
package app.raven.config.plugin;

import audio.media.PcmFormat;
import app.signal.SignalProcessor;
import app.util.LabeledText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class JavaSoundInputDeviceProvider implements AudioInputDeviceProvider
{
    public String getDescription()
    {
        return "JavaSound Audio Input";
    }

    public AudioInputDevice[] getDevices()
    {
        // Devices are rebuilt on each call, so every call queries AudioSystem again and returns
        // new device objects.
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        List list = new ArrayList();

        for (int i = 0; i != mixerInfo.length; i++)
        {
            Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
            Line.Info[] lineInfoArray = mixer.getTargetLineInfo();

            for (int j = 0; j != lineInfoArray.length; j++)
            {
                Line.Info lineInfo = lineInfoArray[j];

                // The class must match exactly, so a line reporting a subclass of TargetDataLine
                // is not listed.
                if (lineInfo.getLineClass() == TargetDataLine.class)
                {
                    DataLine.Info dataLineInfo = (DataLine.Info) lineInfo;

                    // Lines with no signed or unsigned PCM format are skipped, which also keeps
                    // formats[0] in range in the device constructor.
                    if (convertFormats(dataLineInfo).length != 0)
                    {
                        // j counts all target lines of the mixer, including skipped ones, and
                        // numbers the device name.
                        list.add
                            (new MixerInputDevice
                                 (mixerInfo[i], dataLineInfo, j));
                    }
                }
            }
        }

        return (AudioInputDevice[]) list.toArray(new AudioInputDevice[0]);
    }

    /**
     * Replaces one known mixer name with a clearer label and, for any line index past the first,
     * appends the 1-based index: index 2 of mixer "X" gives "X 3".
     */
    private static String normalizeName(String name, int index)
    {
        String newName = name;

        if (name.equals("Microsoft Sound Mapper"))
            newName = "Default Windows Audio Device";

        if (index != 0)
            newName += " " + (index + 1);

        return newName;
    }

    /**
     * Rates offered when a format leaves its frame rate unspecified.
     */
    private static float[] sampleRates =
        {44100.0f, 48000.0f};

    private static PcmFormat[] convertFormats(DataLine.Info dataLineInfo)
    {
        // The TreeSet drops duplicate formats and orders the rest by PcmFormat's natural ordering,
        // which decides which format becomes a device's default.
        Set set = new TreeSet();
        AudioFormat[] formats = dataLineInfo.getFormats();

        for (int i = 0; i != formats.length; i++)
        {
            AudioFormat format = formats[i];
            AudioFormat.Encoding encoding = format.getEncoding();

            if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED) ||
                encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED))
            {
                boolean signed = encoding.equals(AudioFormat.Encoding.PCM_SIGNED);
                // A frame rate of -1 (AudioSystem.NOT_SPECIFIED) expands to both listed rates, so
                // one 16-bit stereo format with no rate becomes a 44100 Hz and a 48000 Hz format.
                float[] rates = format.getFrameRate() == -1.0f ? sampleRates : new float[] {format.getFrameRate()};
                for (int r = 0; r != rates.length; r++)
                {
                    // The AudioFormat, with the rate, is passed as the tag, which the processor
                    // casts back to AudioFormat when it opens the line.
                    AudioFormat rated = new AudioFormat(encoding, rates[r], format.getSampleSizeInBits(),
                        format.getChannels(), format.getFrameSize(), rates[r], format.isBigEndian());
                    set.add(new PcmFormat
                        (rates[r], format.getChannels(),
                         format.getSampleSizeInBits(), signed,
                         format.isBigEndian(), true, rated));
                }
            }
        }

        return (PcmFormat[]) set.toArray(new PcmFormat[0]);
    }

    /**
     * Wraps one mixer line as a configurable device, labelled with the normalized name and the
     * mixer's vendor, version and description.
     */
    private class MixerInputDevice extends LabeledText
                                   implements AudioInputDevice
    {
        private Mixer.Info mixerInfo;
        private DataLine.Info lineInfo;
        private AudioInputConfig2 config;
        private PcmFormat[] formats;
        private AudioInputConfig ui;

        public MixerInputDevice
            (Mixer.Info mixerInfo, DataLine.Info lineInfo, int lineIndex)
        {
            super(normalizeName(mixerInfo.getName(), lineIndex),
                  mixerInfo.getVendor(),
                  mixerInfo.getVersion(),
                  mixerInfo.getDescription());

            this.mixerInfo = mixerInfo;
            this.lineInfo = lineInfo;
            this.formats = convertFormats(lineInfo);

            // Set the default configuration, using the first
            // enumerated format.

            this.config = new AudioInputConfig2(this.formats[0], null);
        }

        public AudioInputDeviceProvider getDeviceType()
        {
            return JavaSoundInputDeviceProvider.this;
        }

        public boolean supportsConfiguration()
        {
            return true;
        }

        /**
         * The configuration UI is built once from this device's formats and reused on later calls.
         */
        public AudioInputConfig getConfigUi()
        {
            if (ui == null)
                ui = new BasicAudioInputDeviceConfigurationUi(formats);

            return ui;
        }

        /**
         * Getter and setter both copy through AudioInputConfig2's copy constructor, so callers
         * never share this device's configuration object; the channel array is cloned, the format
         * is shared.
         */
        public Object getConfig()
        {
            return new AudioInputConfig2(config);
        }

        public void setConfig(Object config)
        {
            // A config that is not an AudioInputConfig2 fails the cast, and null fails inside the
            // copy constructor.
            this.config = new AudioInputConfig2((AudioInputConfig2) config);
        }

        public double getSampleRate()
        {
            return config.format.getSampleRate();
        }

        /**
         * With no channel selection this is the format's channel count, otherwise the number of
         * selected channels.
         */
        public int getChannelCount()
        {
            return config.getChannelCount();
        }

        public SignalProcessor createProcessor()
        {
            // The processor takes the format and a copy of the channels at creation, so a later
            // setConfig does not change a processor already created.
            return new JavaSoundInputProcessor
                ("JavaSoundInputProcessor",
                 mixerInfo, lineInfo, config, 1.0, 0.05);
        }
    }
}
