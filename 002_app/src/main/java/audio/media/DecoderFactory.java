package audio.media;

import audio.media.javasound.FloatEncoding;

import javax.sound.sampled.AudioFormat;

// return the correct type of audio stream from the given audio format
public class DecoderFactory {
    /**
     * Decodes one channel of the stream into the first row of the samples. Returns null for any
     * encoding other than signed or unsigned PCM and 32 or 64-bit float, so callers must check
     * the result.
     */
    public static PcmCodec create(AudioFormat format, int channel) {
        PcmCodec audioStream;
        AudioFormat.Encoding encoding = format.getEncoding();

        if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED) ||
                encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            // Both PCM variants share one stream type, which takes the whole format and not its
            // separate fields.
            audioStream = new ChannelPcmDecoder(channel, format);
        } else if (encoding.equals(FloatEncoding.FLOAT_32) ||
                encoding.equals(FloatEncoding.FLOAT_64)) {
            // the float codecs use raw reader/writers
            audioStream = new FloatPcmReader(channel, format.getChannels(),
                    format.getSampleSizeInBits(), format.isBigEndian());
        } else {
            audioStream = null;
        }

        return audioStream;
    }

    /**
     * Decodes every channel of the stream, channel c into row c of the samples. The buffer size
     * is not used. Returns null for the encodings that create refuses.
     */
    public static PcmCodec createDecoder(AudioFormat format, int bufferSize) {
        AudioFormat.Encoding encoding = format.getEncoding();
        final int channels = format.getChannels();

        if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED) ||
                encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
            return new PcmDecoder(channels, format.getSampleSizeInBits(),
                    encoding.equals(AudioFormat.Encoding.PCM_SIGNED), format.isBigEndian(), true);
        } else if (encoding.equals(FloatEncoding.FLOAT_32) ||
                encoding.equals(FloatEncoding.FLOAT_64)) {
            final FloatPcmReader[] readers = new FloatPcmReader[channels];
            for (int c = 0; c != channels; c++) {
                readers[c] = (FloatPcmReader) create(format, c);
                readers[c].setReadChannel(c);
            }
            return new PcmReader(0, channels, format.getSampleSizeInBits() / 8, format.isBigEndian()) {
                public void decode(byte[] data, int offset, int frameCount, float[][] samples,
                        int sampleOffset) {
                    for (int c = 0; c != channels; c++) {
                        readers[c].decode(data, offset, frameCount, new float[][] { samples[c] },
                                sampleOffset);
                    }
                }
            };
        }
        return null;
    }

    // hide constructor in classes with all static methods
    private DecoderFactory() {
        // no-op
    }
}
