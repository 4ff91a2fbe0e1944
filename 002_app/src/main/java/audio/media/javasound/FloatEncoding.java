/*
 * Defines a custom Java Sound encoding type, with two shared instances for 32-bit and 64-bit
 * floating-point samples.
 */
package audio.media.javasound;

import javax.sound.sampled.AudioFormat;

public class FloatEncoding extends AudioFormat.Encoding {
    public FloatEncoding(final String name) {
        super(name);
    }

    public static final FloatEncoding FLOAT_32 = new FloatEncoding("IEEE_FLOAT_32");
    public static final FloatEncoding FLOAT_64 = new FloatEncoding("IEEE_FLOAT_64");
}
