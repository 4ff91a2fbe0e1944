package app.raven.config.plugin;

import audio.media.PcmFormat;

public class AudioInputConfig2
{
    public PcmFormat format;
    public int[] channels;

    public AudioInputConfig2()
    {
    }

    public AudioInputConfig2(PcmFormat format, int[] channels)
    {
        this.format = format;
        this.channels = channels;
    }

    /**
       Creates a deep copy of the specified audio input configuration
       object.
    */
    public AudioInputConfig2(AudioInputConfig2 other)
    {
        // The format is shared; only the channel array is copied.
        this.format = other.format;
        this.channels = other.channels == null ? null : (int[]) other.channels.clone();
    }

    /**
       Returns the number of channels defined by this instance.
    */
    public int getChannelCount()
    {
        // Null channels means every channel of the format is used.
        return channels == null ? format.getChannels() : channels.length;
    }
}
