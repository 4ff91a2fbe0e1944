package audio.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class converts a PCM encoded stream into a stream of floating
 * point values.
 */
public class PcmDecoder implements PcmCodec {
	/**
	 * Setters that change the frame layout drop buffer, so the next readSamples allocates one
	 * sized for the current settings.
	 */
	private int channels;
	private int sampleSize;
	private boolean signed;
	private int encodedSampleSize;
	private boolean bigEndian;
	private boolean leftJustified;
	private byte[] buffer;
	
	/**
	 * Constructs a PCM decoder to decode a stream having 1 channel per
	 * frame, 16 bits per sample, signed samples, 2 bytes per stored
	 * sample, big-endian byte order and left-justified sample bits.
	 */
	public PcmDecoder() { 
		this(1, 16, true, true, true);
	}
	
	/**
	 * Constructs a PCM decoder that decodes according to the specified
	 * PCM format.
	 */
	public PcmDecoder(PcmFormat format) {
		// The format's sample rate, integer flag and tag are not used.
		this(format.getChannels(), format.getSampleSize(),
		    format.isSigned(), format.getBytesStored(),
		    format.isBigEndian(), format.isLeftJustified());
	}
	
	/**
	 * Constructs a PCM decoder to decode a stream having
	 * the specified number of channels per frame and sample size in bits
	 * per sample, and byte order and justification corresponding to the
	 * specified data flags.  The number of bytes stored per sample is
	 * the minimum number of bytes required to store
	 * <code>sampleSize</code> bits.
	 */
	public PcmDecoder(int channels, int sampleSize, boolean signed,
	    boolean bigEndian, boolean leftJustified) {
		this(channels, sampleSize, signed,
		    (int)Math.ceil(sampleSize / 8.0),
		    bigEndian, leftJustified);
	}
	
	/**
	 * Constructs a PCM decoder to decode a stream having
	 * the specified number of channels per frame, sample size in bits,
	 * encoded sample size in bytes, and byte order and justification
	 * corresponding to the specified data flags.
	 */
	public PcmDecoder(int channels, int sampleSize, boolean signed,
	    int encodedSampleSize, boolean bigEndian, boolean leftJustified) {
		this.setChannels(channels);
		this.setSampleSize(sampleSize);
		this.setSigned(signed);
		this.setEncodedSampleSize(encodedSampleSize);
		this.setBigEndian(bigEndian);
		this.setLeftJustified(leftJustified);
	}
	
	/**
	 * Returns the number of channels per frame.
	 */
	public int getChannels() {
		return channels;
	}
	
	/**
	 * Sets the number of channels per frame.
	 */
	public void setChannels(int channels) {
		if (channels <= 0)
			throw new IllegalArgumentException("The number of channels must be positive.");
		this.channels = channels;
		this.buffer = null;	
	}
	
	/**
	 * Sets the number of (relevant) bits per sample.
	 */
	public void setSampleSize(int sampleSize) {
		if (sampleSize <= 0)
			throw new IllegalArgumentException(
			    "The sample size must be positive.");
		// Sizes up to 32 keep indexes within the 33-entry signBit and signExtend tables.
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
	 * Attempts to read up to <code>frameCount</code>  frames from the
	 * specified input stream into the sample buffer, reading until the
	 * requested bytes have arrived or the stream ends.
	 *
	 * @return the number of whole frames actually read.
	 */
	private int readFrames(InputStream in, int frameCount)
	    throws IOException {
		// frameSize is in bytes, e.g. stereo with 2 stored bytes per sample gives 4.
		int frameSize = channels * encodedSampleSize;
		// readSamples keeps frameCount at 1000 or less, so this never exceeds the buffer.
		int bytesToRead = frameCount * frameSize;
		int bytesReadSoFar = 0;
		
		// read may return fewer bytes than asked, so loop until all arrive or the stream ends.
		while (bytesReadSoFar != bytesToRead) {
			int bytesRead =
			    in.read(buffer, bytesReadSoFar,
			    bytesToRead - bytesReadSoFar);
			
			if (bytesRead == -1) {
				// The end of stream was reached.
				break;
			}
			bytesReadSoFar += bytesRead;
		}
		
		// A trailing partial frame is not counted, e.g. 10 bytes with frameSize 4 gives 2.
		return bytesReadSoFar / frameSize;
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
		
		// Entries 1 to 32 cover every size the setters allow; index 0 stays zero. E.g. signBit[16]
		// is 0x8000 and signExtend[16] is 0xFFFF0000.
		for (i = 1; i <= 32; i++) {
			signBit[i] = 1 << (i - 1);
			signExtend[i] = (int)(-1L << i);
		}
	}
	
	/**
	 * Attempts to read up to <code>frameCount</code>  frames from the
	 * specified input stream, decodes the data into floating point
	 * representation, and stores the data at an offset of
	 * <code>sampleOffset</code> within each channel of
	 * <code>samples</code>.
	 * This method blocks until the data is available or the end of the
	 * stream is reached.
	 * @return frames actually read
	 */
	public int readSamples(InputStream in, int frameCount,
	    float[][] samples, int sampleOffset) throws IOException {
		// Allocated lazily and never resized, so each pass below reads at most 1000 frames.
		if (buffer == null) {
			// Allocate a buffer that holds up to 1000 frames.
			buffer = new byte[1000 * channels * encodedSampleSize];
		}
		
		int framesTransferred = 0;
		int offset = sampleOffset;
		
		while (framesTransferred != frameCount) {
			int framesToTransfer =
			    Math.min(frameCount - framesTransferred, 1000);
			int framesRead =
			    readFrames(in, framesToTransfer);
			
			// Always decodes from the buffer start, where readFrames placed this chunk.
			decode(buffer, 0, framesRead, samples, offset);
			
			framesTransferred += framesRead;
			offset += framesRead;
			
			if (framesRead != framesToTransfer)
				// Fewer frames than requested means the
				// stream has ended.
				break;
		}
		
		return framesTransferred;
	}
	
	/**
	 * Decodes PCM data read previously
	 */
	public void decode(byte[] data, int offset, int frameCount,
	    float[][] samples, int sampleOffset) {
		// Left-justified data is shifted down past the padding bits, e.g. 20 bits in 3 bytes gives
		// a shift of 4.
		int shift = leftJustified?
		    encodedSampleSize * 8 - sampleSize : 0;
		int signBitValue = signBit[sampleSize];
		int signExtendValue = signExtend[sampleSize];
		// Packs byte count and order into 0 to 7: 0 to 3 are 1 to 4 bytes little-endian, 4 to 7
		// the same big-endian. Other byte counts reach the default case and throw.
		int format = encodedSampleSize - 1 + (bigEndian? 4 : 0);
		int i = offset;
		int sample = sampleOffset;
		int y;
		
		for (int frameIndex = 0; frameIndex != frameCount;
		    frameIndex++, sample++) {
			for (int channel = 0; channel != channels; channel++) {
				switch (format) {
				case 0:		// 1 byte little endian
					// The most significant byte is read unmasked in every case, so its sign
					// carries into y; lower bytes are masked with 0xFF.
					y = data[i++];
					break;
				case 1:		// 2 bytes little endian
					y = (data[i++] & 0xFF) |
					    (data[i++] << 8);
					break;
				case 2:		// 3 bytes little endian
					y = (data[i++] & 0xFF) |
					    ((data[i++] & 0xFF) << 8) |
					    (data[i++] << 16);
					break;
				case 3:		// 4 bytes little endian
					y = (data[i++] & 0xFF) |
					    ((data[i++] & 0xFF) << 8) |
					    ((data[i++] & 0xFF) << 16) |
					    (data[i++] << 24);
					break;
				case 4:		// 1 byte big endian
					y = data[i++];
					break;
				case 5:		// 2 bytes big endian
					y = (data[i++] << 8) |
					    (data[i++] & 0xFF);
					break;
				case 6:		// 3 bytes big endian
					y = (data[i++] << 16) |
					    ((data[i++] & 0xFF) << 8) |
					    (data[i++] & 0xFF);
					break;
				case 7:		// 4 bytes big endian
					y = (data[i++] << 24) |
					    ((data[i++] & 0xFF) << 16) |
					    ((data[i++] & 0xFF) << 8) |
					    (data[i++] & 0xFF);
					break;
				default:
				    throw new RuntimeException("Unrecognized data format.");
				}
				// An arithmetic shift, so the sign carried from the top byte survives, e.g.
				// left-justified 12-bit 0xFFF0 becomes -1.
				y >>= shift;
				// Needed when the sign is not in the top stored bit, e.g. right-justified 12-bit
				// 0x0800 becomes 0xFFFFF800, which is -2048.
				if (signed && ((y & signBitValue) != 0)) {
					// Sign extend negative values
					y |= signExtendValue;
				}
				// Values keep their integer scale, e.g. signed 16-bit gives -32768 to 32767.
				samples[channel][sample] = y;
			}
		}
		if (!signed) {
			// Unsigned samples were decoded as if signed; map
			// negative results back into the unsigned range by
			// adding 2^sampleSize.
			final float scale = 1L << sampleSize;
			
			// E.g. unsigned 8-bit 0xFF decodes as -1 and becomes -1 + 256 = 255.
			for (int channel = 0; channel != channels; channel++) {
				int x = sampleOffset;
				for (int frameIndex = 0;
				     frameIndex != frameCount; frameIndex++) {
					if (samples[channel][x] < 0) {
						samples[channel][x] += scale;
					}
					x++;
				}
			}
		}
	}
}
