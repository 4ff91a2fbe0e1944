package clo.brp.media;

import clo.brp.media.javasound.JavaSoundEncodings;

import javax.sound.sampled.AudioFormat;

// return the correct type of audio stream from the given audio format
public class AudioStreamFactory {
    /**
     * Returns null for any encoding other than signed or unsigned PCM, A-law or mu-law, so callers
     * must check the result.
     */
    public static AudioStream createStream(AudioFormat format, int frameSize) {
        AudioStream audioStream;
        AudioFormat.Encoding encoding = format.getEncoding();

        if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED) ||
                encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            // Both PCM variants share one stream type, which takes the whole format and not its
            // separate fields.
            audioStream = new PcmAudioStream(frameSize, format);
        } else if (encoding.equals(JavaSoundEncodings.ALAW) ||
                encoding.equals(JavaSoundEncodings.ULAW)) {
            // the alaw and ulaw codecs use raw reader/writers
            audioStream = new RawAudioStream(frameSize, format.getChannels(),
                    format.getSampleSizeInBits(), format.isBigEndian());
        } else {
            audioStream = null;
        }

        return audioStream;
    }

    // hide constructor in classes with all static methods
    private AudioStreamFactory() {
        // no-op
    }
}
