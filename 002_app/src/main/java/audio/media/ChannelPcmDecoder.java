package audio.media;

import javax.sound.sampled.AudioFormat;

/**
 * This class converts one channel of a PCM encoded stream into a stream
 * of floating point values.
 */

public class ChannelPcmDecoder  extends PcmReader {
	/**
	 * decode treats the inherited sampleSize as bytes per sample; sampleSize2 holds the
	 * significant bits and bigEndian2 selects the shift.
	 */
	private boolean signed;
	private int sampleSize2;
	private boolean bigEndian2;
	
	/**
	 * Constructs a PCM decoder that reads channel 0 of a stream having
	 * 1 channel per frame, 16 bits per sample, signed samples, 2 bytes
	 * per stored sample, big-endian byte order and left-justified sample
	 * bits.
	 */
	public ChannelPcmDecoder() { 
		// Channel 0 of a mono stream, 16 bits in 2 bytes, signed, big-endian, with bigEndian2 set.
		this(0, 1, 16, true, true, true);
	}
	

	/**
	 * Constructs a PCM decoder that decodes the specified
	 * channel of a PCM stream matching the specified format.
	 *
	 * @param channel the channel that is being decoded
	 * @param streamFormat specifies the format of the PCM stream
	 */
	public ChannelPcmDecoder(int channel, AudioFormat streamFormat) {
		// Starts from the defaults, then replaces each setting from streamFormat.
		this();
		
		AudioFormat.Encoding encoding = streamFormat.getEncoding();
		
		// Only signed and unsigned PCM encodings are accepted; any other throws.
		if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED)) {
			setSigned(true);
		} else if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
			setSigned(false);
		} else {
			throw new IllegalArgumentException("Audio format is not PCM.");
		}
		
		setChannelCount(streamFormat.getChannels());
		setReadChannel(channel);
		
		int sampleSizeInBits = streamFormat.getSampleSizeInBits();
		
		setSampleSize2(sampleSizeInBits);
		// The inherited setter gets whole bytes, e.g. 24 bits gives 3.
		setSampleSize((int)Math.ceil(sampleSizeInBits / 8.0));
		setBigEndian(streamFormat.isBigEndian());
		// Always true here, so when the bits are fewer than the stored bytes hold, they are taken
		// from the top of each stored sample.
		setBigEndian2(true);
	}
	
	/**
	 * Constructs a PCM decoder like the seven-argument constructor,
	 * storing each sample in the minimum number of bytes required to
	 * hold <code>sampleSize2</code> bits.
	 */
	public ChannelPcmDecoder(int readChannel, int channelCount,
	    int sampleSize2, boolean signed, boolean bigEndian,
	    boolean bigEndian2) {
		// Stored bytes are sampleSize2 rounded up, e.g. 20 bits gives 3.
		this(readChannel, channelCount, sampleSize2, signed,
		    (int)Math.ceil(sampleSize2 / 8.0), bigEndian, bigEndian2);
	}
	
	/**
	 * Constructs a PCM decoder that reads the specified channel of a
	 * stream having the specified number of channels per frame, sample
	 * size in bits, encoded sample size in bytes, and byte order and
	 * justification corresponding to the specified data flags.
	 */
	public ChannelPcmDecoder(int readChannel, int channelCount,
	    int sampleSize2, boolean signed, int encodedSampleSize,
	    boolean bigEndian, boolean bigEndian2) {
		// The parent receives byte size and order; bit size, signedness and bigEndian2 are set
		// here.
		super(readChannel, channelCount, encodedSampleSize, bigEndian);
		
		this.setSampleSize2(sampleSize2);
		this.setSigned(signed);
		setBigEndian2(bigEndian2);
	}
	
	/**
	 * Indicates whether samples are signed.
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	/**
	 * Sets the number of (relevant) bits per sample.
	 */
	public void setSampleSize2(int sampleSize2) {
		if (sampleSize2 <= 0)
			throw new IllegalArgumentException(
			    "The sample size must be positive.");
		// The 32 limit keeps sampleSize2 within the 33-entry signBit and signExtend tables.
		if (sampleSize2 > 32)
			throw new IllegalArgumentException(
			    "The sample size cannot exceed 32 bits.");
		this.sampleSize2 = sampleSize2;
	}
	
	
	/**
	 * Indicates whether sample bits are left justified in the encoded
	 * sample (the relevant bits are the most significant ones).
	 */
	public void setBigEndian2(boolean bigEndian2) {
		this.bigEndian2 = bigEndian2;
	}
	
	/**
	 * signBit[size] equals <code>1 << (size - 1)</code>, the value of the
	 * sign bit of a <code>size</code>-bit sample.
	 */
	private static int[] signBit = new int[33];
	
	/**
	 * signExtend[size] equals <code>-1 << size</code>, a mask of all
	 * bits above the lowest <code>size</code> bits, used to sign extend
	 * negative samples.
	 */
	private static int[] signExtend = new int[33];
	
	static {
		int i;
		
		// Same tables as PcmDecoder, e.g. signBit[12] is 0x800 and signExtend[12] is 0xFFFFF000.
		for (i = 1; i <= 32; i++) {
			signBit[i] = 1 << (i - 1);
			signExtend[i] = (int)(-1L << i);
		}
	}
	
	/**
	 * Decodes the read channel of PCM data read previously into
	 * <code>samples[0]</code>.
	 */
	public void decode(byte[] data, int offset, int frameCount,
	    float[][] samples, int sampleOffset) {
		// With bigEndian2 set the value is shifted down past the padding, e.g. 20 bits in 3 bytes
		// shifts by 4.
		int shift = bigEndian2?
		    sampleSize * 8 - sampleSize2 : 0;
		int signBitValue = signBit[sampleSize2];
		int signExtendValue = signExtend[sampleSize2];
		// 0 to 3 are 1 to 4 bytes little-endian and 4 to 7 the same big-endian.
		int format = sampleSize - 1 + (bigEndian? 4 : 0);
		int i = offset;
		int sample = sampleOffset;
		int y;
		
		// Initialize pointer index to beginning of data
		switch (format) {
		// Start at this channel's sample in the first frame, e.g. channel 1 with 2-byte samples
		// starts 2 bytes in.
		case 0:		// 1 byte little endian
		case 4:		// 1 byte big endian
			i += channel;
			break;
		case 1:		// 2 bytes little endian
		case 5:		// 2 bytes big endian
			i += 2 * channel;
			break;
		case 2:		// 3 bytes little endian
		case 6:		// 3 bytes big endian
			i += 3 * channel;
			break;
		case 3:		// 4 bytes little endian
		case 7:		// 4 bytes big endian
			i += 4 * channel;
			break;
		default:
		    throw new RuntimeException("Unrecognized data format.");
		}
		
		// Skipping the other channels steps i a whole frame per iteration, e.g. stereo 16-bit
		// advances 4 bytes.
		for (int frameIndex = 0; frameIndex != frameCount; frameIndex++) {
			// Read the sample, then skip the other channels of
			// the frame.
			switch (format) {
			case 0:		// 1 byte little endian
				y = data[i++];
				i += channelCount - 1;
				break;
			case 1:		// 2 bytes little endian
				y = (data[i++] & 0xFF) |
				    (data[i++] << 8);
				i += 2 * (channelCount - 1);
				break;
			case 2:		// 3 bytes little endian
				y = (data[i++] & 0xFF) |
				    ((data[i++] & 0xFF) << 8) |
				    (data[i++] << 16);
				i += 3 * (channelCount - 1);
				break;
			case 3:		// 4 bytes little endian
				y = (data[i++] & 0xFF) |
				    ((data[i++] & 0xFF) << 8) |
				    ((data[i++] & 0xFF) << 16) |
				    (data[i++] << 24);
				i += 4 * (channelCount - 1);
				break;
			case 4:		// 1 byte big endian
				y = data[i++];
				i += channelCount - 1;
				break;
			case 5:		// 2 bytes big endian
				y = (data[i++] << 8) |
				    (data[i++] & 0xFF);
				i += 2 * (channelCount - 1);
				break;
			case 6:		// 3 bytes big endian
				y = (data[i++] << 16) |
				    ((data[i++] & 0xFF) << 8) |
				    (data[i++] & 0xFF);
				i += 3 * (channelCount - 1);
				break;
			case 7:		// 4 bytes big endian
				y = (data[i++] << 24) |
				    ((data[i++] & 0xFF) << 16) |
				    ((data[i++] & 0xFF) << 8) |
				    (data[i++] & 0xFF);
				i += 4 * (channelCount - 1);
				break;
			default:
			    throw new RuntimeException("Unrecognized data format.");
			}
			y >>= shift;
			if (signed && ((y & signBitValue) != 0)) {
				// Sign extend negative values
				y |= signExtendValue;
			}
			// Only samples[0] is written, whichever channel is read, so one array suffices.
			samples[0][sample] = y;
			sample++;
		}
		if (!signed) {
			// Unsigned samples were decoded as if signed; map
			// negative results back into the unsigned range by
			// adding 2^sampleSize2.
			final float scale = 1L << sampleSize2;
			
			// E.g. unsigned 16-bit 0xFFFF decodes as -1 and becomes -1 + 65536 = 65535.
			int x = sampleOffset;
			for (int frameIndex = 0;
			     frameIndex != frameCount; frameIndex++) {
				if (samples[0][x] < 0) {
					samples[0][x] += scale;
				}
				x++;
			}
		}
	}
}
