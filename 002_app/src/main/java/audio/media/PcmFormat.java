package audio.media;

import java.text.DecimalFormat;

/**
 * This class describes an audio format using PCM encoding.
 */

public class PcmFormat implements Comparable{
	/**
	 * Fields are set only by the nine-argument constructor and have no setters, so a format never
	 * changes after construction.
	 */
	private double sampleRate;
	private int channels;
	private int sampleSize;
	private boolean signed;
	private boolean integer;
	private int bytesStored;
	private boolean bigEndian;
	private boolean leftJustified;
	private Object tag;
	
	/**
	 * Constructs an object to describe an integer audio format using PCM
	 * encoding.  The number of bytes used to store each sample is the
	 * minimum number of bytes needed to hold <code>sampleSize</code> bits.
	 *
	 * @param sampleRate    sampling rate in Hz
	 * @param channels      number of audio channels
	 * @param sampleSize    number of significant bits per sample
	 * @param signed        whether sample data is signed or unsigned
	 * @param bigEndian     whether bytes are stored most or least significant
	 *                      first
	 * @param leftJustified whether the significant bits are aligned to
	 *                      the most significant end of the stored sample
	 * @param tag		an object to include within the format
	 *                      to associate it with some external object
	 *                      or value, such as the encoding that would
	 *                      normally be associated with this PCM format
	 * @see #getTag
	 */
	public PcmFormat(double sampleRate, int channels, int sampleSize,
	    boolean signed, boolean bigEndian, boolean leftJustified, Object tag) {
		// The byte count is the bits rounded up to whole bytes, e.g. 12 bits gives 2 and 24 bits
		// gives 3.
		this(sampleRate, channels, sampleSize, signed, (int)Math.ceil(sampleSize / 8.0), bigEndian, leftJustified, tag);
	}
	
	/**
	 * Constructs an object to describe an integer audio format using PCM
	 * encoding. 
	 * @param sampleRate    sampling rate in Hz
	 * @param channels      number of audio channels
	 * @param sampleSize    number of significant bits per sample
	 * @param signed        whether sample data is signed or unsigned
	 * @param bytesStored   number of bytes used to store each sample
	 * @param bigEndian     whether bytes are stored most or least significant
	 *                      first
	 * @param leftJustified whether the significant bits are aligned to
	 *                      the most significant end of the stored sample
	 * @param tag		an object to include within the format
	 *                      to associate it with some external object
	 *                      or value, such as the encoding that would
	 *                      normally be associated with this PCM format
	 * @see #getTag
	 */
	public PcmFormat(double sampleRate, int channels, int sampleSize,
	    boolean signed, int bytesStored, boolean bigEndian,
	    boolean leftJustified, Object tag) {
		// Both shorter constructors pass integer as true; only the nine-argument constructor can
		// describe a float format.
		this(sampleRate, channels, sampleSize, signed, true,
		    bytesStored, bigEndian, leftJustified, tag);
	}
	
	/**
	 * Constructs a PCM format with every property given, including whether samples are integers or
	 * floats. Values are stored unchecked, and the tag may be null.
	 */
	public PcmFormat(double sampleRate, int channels, int sampleSize,
	    boolean signed, boolean integer, int bytesStored,
	    boolean bigEndian, boolean leftJustified, Object tag) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.sampleSize = sampleSize;
		this.signed = signed;
		this.integer = integer;
		this.bytesStored = bytesStored;
		this.bigEndian = bigEndian;
		this.leftJustified = leftJustified;
		this.tag = tag;
	}
	
	/**
	 * Returns the sampling rate in Hz.
	 */
	public double getSampleRate() {
		return sampleRate;
	}
	
	/**
	 * Returns the number of channels per frame.
	 */
	public int getChannels() {
		return channels;
	}
	
	/**
	 * Returns the number of significant bits per sample.
	 */
	public int getSampleSize() {
		return sampleSize;
	}
	
	/**
	 * Indicates whether sample data is represented using two's
	 * complement number values.
	 */
	public boolean isSigned() {
		return signed;
	}
	
	/**
	 * Returns the number of bytes used to store each sample.
	 */
	public int getBytesStored() {
		return bytesStored;
	}
	
	/**
	 * Indicates whether bytes that are more significant than other bytes 
	 * are stored at lower offsets within a sample.
	 */
	public boolean isBigEndian() {
		return bigEndian;
	}
	
	/**
	 * Indicates whether the bits that store sample values are aligned to
	 * the most or least significant position of the field containing the
	 * sample.
	 */
	public boolean isLeftJustified() {
		return leftJustified;
	}
	
	/**
	 * Returns the object included with this PCM format to associate it
	 * with some external object or value, such as the encoding that
	 * would normally be associated with this PCM format.  This method
	 * returns <code>null</code> if no tag was specified when this object
	 * was constructed.
	 *
	 * @see #PcmFormat
	 */
	public Object getTag() {
		return tag;
	}
	
	/**
	 * Returns the minimum value that can be represented using this
	 * format.  For integer formats this is -2<sup>sampleSize-1</sup> when
	 * signed and zero when unsigned; for float formats it is -8388608.
	 */
	public double getMinValue() {
		if (integer) {
			// An int shift, e.g. signed 16-bit gives -(1 << 15) = -32768.
			return signed? -(1 << (sampleSize - 1)) : 0;
		} else {
			// Float formats report a fixed signed 24-bit range whatever sampleSize is.
			return -8388608.0;
		}
	}
	
	/**
	 * Returns the maximum value that can be represented using this
	 * format.  For integer formats this is 2<sup>sampleSize-1</sup> - 1
	 * when signed and 2<sup>sampleSize</sup> - 1 when unsigned; for float
	 * formats it is 8388607.
	 */
	public double getMaxValue() {
		if (integer) {
			// Signed 16-bit gives (1 << 15) - 1 = 32767; unsigned 8-bit gives (1 << 8) - 1 = 255.
			return (1L << (signed? sampleSize - 1 : sampleSize)) - 1;
		} else {
			return 8388607.0;
		}
	}
	
	/**
	 * Returns the number of bytes per frame.  The size of a frame equals
	 * the number of channels per frame multiplied by the number of bytes
	 * per sample.
	 */
	public int getFrameSize() {
		return channels * bytesStored;
	}
	
	/**
	 * Returns <code>true</code> if <code>obj</code> is a
	 * <code>PcmFormat</code> with the same properties as this one,
	 * ignoring the tag.
	 */
	public boolean equals(Object obj) {
		PcmFormat pcmFormat = null;
		
		if (obj == null)
			return false;
		// A failed cast means obj is not a PcmFormat, so the formats are unequal.
		try {
			pcmFormat = (PcmFormat)obj;
		} catch (ClassCastException e) {
			return false;
		}
		// The tag is excluded, and rates must match exactly since doubles are compared with ==.
		return
		    pcmFormat.sampleRate == sampleRate &&
		    pcmFormat.channels == channels &&
		    pcmFormat.sampleSize == sampleSize &&
		    pcmFormat.signed == signed &&
		    pcmFormat.integer == integer &&
		    pcmFormat.bytesStored == bytesStored &&
		    pcmFormat.bigEndian == bigEndian &&
		    pcmFormat.leftJustified == leftJustified;
	}
	
	/**
	 * Returns a hash code consistent with equals, ignoring the tag.
	 */
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, since the two compare equal with ==.
		long bits = Double.doubleToLongBits(sampleRate + 0.0);
		int h = (int)(bits ^ (bits >>> 32));
		h = 31 * h + channels;
		h = 31 * h + sampleSize;
		h = 31 * h + (signed? 1 : 0);
		h = 31 * h + (integer? 1 : 0);
		h = 31 * h + bytesStored;
		h = 31 * h + (bigEndian? 1 : 0);
		h = 31 * h + (leftJustified? 1 : 0);
		return h;
	}
	
	/**
	 * Compares this PCM format with the specified PCM format, property by
	 * property: higher sample rates first, then fewer channels, smaller
	 * sample sizes, signed, integer, fewer stored bytes, big-endian and
	 * left-justified formats first.
	 *
	 * @return <code>-1</code> if this format sorts before the specified
	 * one, <code>1</code> if it sorts after it, and <code>0</code> if
	 * all compared properties are equal.
	 */
	public int compareTo(Object obj) {
		// Objects that are not PcmFormat throw ClassCastException. Every field that equals checks
		// is compared here, so for non-NaN rates this returns 0 exactly when equals is true.
		PcmFormat pcmFormat = (PcmFormat)obj;
		
		// Rates sort descending, unlike the ascending order of channels, sample size and stored
		// bytes.
		if (sampleRate > pcmFormat.sampleRate)
			return -1;
		if (sampleRate < pcmFormat.sampleRate)
			return 1;
		
		if (channels < pcmFormat.channels)
			return -1;
		if (channels > pcmFormat.channels)
			return 1;
		
		if (sampleSize < pcmFormat.sampleSize)
			return -1;
		if (sampleSize > pcmFormat.sampleSize)
			return 1;
		
		// For each boolean property the true value sorts first.
		if (signed && !pcmFormat.signed)
			return -1;
		if (!signed && pcmFormat.signed)
			return 1;
		
		if (integer && !pcmFormat.integer)
			return -1;
		if (!integer && pcmFormat.integer)
			return 1;
		
		if (bytesStored < pcmFormat.bytesStored)
			return -1;
		if (bytesStored > pcmFormat.bytesStored)
			return 1;
		
		if (bigEndian && !pcmFormat.bigEndian)
			return -1;
		if (!bigEndian && pcmFormat.bigEndian)
			return 1;
		
		if (leftJustified && !pcmFormat.leftJustified)
			return -1;
		if (!leftJustified && pcmFormat.leftJustified)
			return 1;	
		
		return 0;
	}
	
	/**
	 * Shared by all instances. The pattern drops a zero fraction and keeps at most three decimals,
	 * e.g. 44100.0 prints as 44100 and 11025.25 as 11025.25.
	 */
	private final static DecimalFormat rateFormat =
	    new DecimalFormat("0.###");
	
	/**
	 * Returns a description of this PCM format, such as 
	 * &ldquo;44100 Hz stereo 16-bit signed integer 2-byte-stored 
	 * big-endian left-justified PCM&rdquo;.
	 */
	public String toString() {
		return
		    rateFormat.format(sampleRate) + " Hz " +
		    describeChannels() + " " +
		    sampleSize + "-bit " +
		    (signed? "signed " : "unsigned ") +
		    (integer? "integer " : "float ") +
		    bytesStored + "-byte-stored " +
		    (bigEndian? "big-endian " : "little-endian ") +
		    (leftJustified? "left-justified" : "right-justified") + 
		    " PCM";
	}
	
	/** Returns a nice string to describe this stream's channel
	 * configuration.
	 */
	private String describeChannels() {
		if (channels == 1)
			return "mono";
		if (channels == 2)
			return "stereo";
		// Counts other than one and two print as a number, e.g. 6 gives "6-channel".
		return channels + "-channel";
	}
}
