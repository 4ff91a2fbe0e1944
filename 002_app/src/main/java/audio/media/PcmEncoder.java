package audio.media;

/**
 * This class converts a stream of floating point values into a PCM
 * encoded stream.
 */

public class PcmEncoder {
	/**
	 * Counts are per channel and reset by clearCounters or by changing the channel count.
	 */
	private int channels;
	private int sampleSize;
	private boolean signed;
	private int encodedSampleSize;
	private boolean bigEndian;
	private boolean leftJustified;
	private long[] underflowCounts;
	private long[] overflowCounts;
	private byte[] buffer;
	
	/**
	 * Constructs a PCM encoder to encode a stream having 1
	 * channel per frame, 16 bits per sample, signed samples, 2 bytes per
	 * stored sample, big-endian byte order and left-justified sample
	 * bits.
	 */
	public PcmEncoder() {
		this(1, 16, true, true, true);
	}
	
	/**
	 * Constructs a PCM encoder to encode a stream having 
	 * the specified number of channels per frame and sample size in bits
	 * per sample, and byte order and justification corresponding to the
	 * specified data flags.  The number of bytes stored per sample is
	 * the minimum number of bytes required to store
	 * <code>sampleSize</code> bits.
	 */
	public PcmEncoder(int channels, int sampleSize, boolean signed,
	    boolean bigEndian, boolean leftJustified) {
		this(channels, sampleSize, signed,
		    (int)Math.ceil(sampleSize / 8.0),
		    bigEndian, leftJustified);
	}
	
	/**
	 * Constructs a PCM encoder to encode a stream having
	 * the specified number of channels per frame, sample size in bits,
	 * encoded sample size in bytes, and byte order and justification
	 * corresponding to the specified data flags.
	 */
	public PcmEncoder(int channels, int sampleSize, boolean signed,
	    int encodedSampleSize, boolean bigEndian, boolean leftJustified) {
		this.setChannels(channels);
		this.setSampleSize(sampleSize);
		this.setSigned(signed);
		this.setEncodedSampleSize(encodedSampleSize);
		this.setBigEndian(bigEndian);
		this.setLeftJustified(leftJustified);
		// Must run after setChannels, which allocates the arrays it clears.
		this.clearCounters();
	}
	
	/**
	 * Sets the number of channels per frame.
	 */
	public void setChannels(int channels) {
		if (channels <= 0)
			throw new IllegalArgumentException("The number of channels must be positive.");
		this.channels = channels;
		// Replacing the arrays discards any counts gathered so far.
		this.underflowCounts = new long[this.channels];
		this.overflowCounts = new long[this.channels];
		this.buffer = null;
	}
	
	/**
	 * Sets the number of (relevant) bits per sample.
	 */
	public void setSampleSize(int sampleSize) {
		if (sampleSize <= 0)
			throw new IllegalArgumentException(
			    "The sample size must be positive.");
		if (sampleSize > 32)
			throw new IllegalArgumentException(
			    "The sample size cannot exceed 32 bits.");
		this.sampleSize = sampleSize;
		this.buffer = null;
	}
	
	/**
	 * Indicates whether samples are signed.
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	/**
	 * Returns the number of bytes used to store each sample.
	 */
	public int getEncodedSampleSize() {
		return encodedSampleSize;
	}
	
	/**
	 * Sets the number of bytes used to store each sample.
	 */
	public void setEncodedSampleSize(int encodedSampleSize) {
		if (encodedSampleSize <= 0)
			throw new IllegalArgumentException(
			    "The encoded sample size must be positive.");
		if (encodedSampleSize > 32)
			throw new IllegalArgumentException(
			    "The encoded sample size cannot exceed 32 bits.");
		this.encodedSampleSize = encodedSampleSize;
		this.buffer = null;
	}
	
	/**
	 * Indicates whether the first sample byte is the most significant one.
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}
	
	/**
	 * Indicates whether sample bits are left justified in the encoded
	 * sample bits (the relevant bits are the most significant ones).
	 */
	public void setLeftJustified(boolean leftJustified) {
		this.leftJustified = leftJustified;
	}
	
	/**
	 * Returns the minimum value this encoder can represent.  This
	 * is negative 2<sup><code>sampleSize-1</code></sup> for signed
	 * samples and is zero for unsigned samples.
	 */
	public float getMinValue() {
		// Signed 16-bit gives -(1L << 15) = -32768; the long shift avoids int overflow at 32 bits.
		return signed? -(1L << (sampleSize - 1)) : 0;
	}
	
	/**
	 * Returns the maximum value this encoder can represent.  This
	 * is 2<sup><code>sampleSize-1</code></sup> minus 1 for signed
	 * samples and is 2<sup><code>sampleSize</code></sup> minus 1 for
	 * unsigned samples.
	 */
	public float getMaxValue() {
		// Signed 16-bit gives 32767, unsigned 8-bit 255. As a float, large limits round, e.g. 2^31
		// - 1 becomes 2^31.
		return signed?
		    (1L << (sampleSize - 1)) - 1L : (1L << sampleSize) - 1L;
	}
	
	/**
	 * Resets the per-channel counts of values that were clipped at the
	 * minimum or maximum value.
	 */
	public void clearCounters() {
		// Assumes both arrays have channels entries, which setChannels ensures.
		for (int i = 0; i != channels; i++) {
			this.underflowCounts[i] = 0;
			this.overflowCounts[i] = 0;
		}
	}
	
	/**
	 * Encodes <code>frameCount</code> frames of samples into
	 * <code>data</code>, clipping values outside the representable range.
	 */
	public void encode(float[][] samples, int sampleOffset, int frameCount,
	    byte[] data, int offset) {
		// Limits are taken once per call, so setter changes apply from the next encode.
		final float min = getMinValue();
		final float max = getMaxValue();
		int shift = leftJustified?
		    encodedSampleSize * 8 - sampleSize : 0;
		int format = encodedSampleSize - 1 + (bigEndian? 4 : 0);
		int sample = sampleOffset;
		int y;
		// data needs frameCount * channels * encodedSampleSize bytes from offset; samples needs
		// frameCount entries per channel from sampleOffset.
		int i = offset;
		
		for (int frameIndex = 0; frameIndex != frameCount;
		    frameIndex++, sample++) {
			for (int channel = 0; channel != channels; channel++) {
				float xFloat = samples[channel][sample];
				
				// NaN fails both comparisons, is not counted, and the int cast below makes it 0.
				if (xFloat < min) {
					xFloat = min;
					underflowCounts[channel]++;
				} else if (xFloat > max) {
					xFloat = max;
					overflowCounts[channel]++;
				}
				// Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
				y = (int)Math.floor(xFloat + 0.5); 
				// Left-justified output moves the value into the top bits, e.g. 12 bits in 2 bytes
				// shifts by 4.
				y <<= shift;
				switch (format) {
				case 0:		// byte little endian
					// A byte cast keeps the low 8 bits; the shifts below select the higher bytes.
					data[i++] = (byte)y;
					break;
				case 1:		// 2 bytes little endian
					data[i++] = (byte)y;
					data[i++] = (byte)(y >> 8);
					break;
				case 2:		// 3 bytes little endian
					data[i++] = (byte)y;
					data[i++] = (byte)(y >> 8);
					data[i++] = (byte)(y >> 16);
					break;
				case 3:		// 4 bytes little endian
					data[i++] = (byte)y;
					data[i++] = (byte)(y >> 8);
					data[i++] = (byte)(y >> 16);
					data[i++] = (byte)(y >> 24);
					break;
				case 4:		// byte big endian
					data[i++] = (byte)y;
					break;
				case 5:		// 2 bytes big endian
					data[i++] = (byte)(y >> 8);
					data[i++] = (byte)y;
					break;
				case 6:		// 3 bytes big endian
					data[i++] = (byte)(y >> 16);
					data[i++] = (byte)(y >> 8);
					data[i++] = (byte)y;
					break;
				case 7:		// 4 bytes big endian
					data[i++] = (byte)(y >> 24);
					data[i++] = (byte)(y >> 16);
					data[i++] = (byte)(y >> 8);
					data[i++] = (byte)y;
					break;
		    	default:
		    		// Stored sizes other than 1 to 4 bytes throw on the first sample, before any
		    		// byte is written.
		    		throw new RuntimeException("Unrecognized data format.");
				}
			}
		}
	}
}
