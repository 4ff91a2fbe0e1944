package clo.brp.media.aiff;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents an 80-bit extended precision floating point number as
 * stored in an AIFF file: a sign bit, a 15-bit exponent, an explicit integer
 * bit and a 63-bit fraction.
 * 
 * The value is stored big-endian: first 16 bits holding the sign bit and the
 * exponent, then 64 bits holding the integer bit and the fraction.
 * 
 * @see Double
 * @see DataInputStream
 * @see DataOutputStream
 * 
 */
public class Sane80 {

	/**
	 * Not a Number. Equivalent to Double.NaN
	 */
	public static final Sane80 NaN = new Sane80( (short) 0x7FFF, 0x4000000000000000L );

	/**
	 * Positive infinity. Equivalent to Double.POSITIVE_INFINITY
	 */
	public static final Sane80 POSITIVE_INFINITY = new Sane80( (short) 0x7FFF, 0L );

	/**
	 * Negative infinity. Equivalent to Double.NEGATIVE_INFINITY.
	 */
	public static final Sane80 NEGATIVE_INFINITY = new Sane80( (short) 0xFFFF, 0L );

	/**
	 * Smallest positive nonzero extended value.
	 */
	public static final Sane80 MIN_VALUE = new Sane80( (short) 0x0000, 0x1L );

	/**
	 * Largest finite extended value.
	 */
	public static final Sane80 MAX_VALUE = new Sane80( (short) 0x7FFE, 0xFFFFFFFFFFFFFFFFL );

	/**
	 * Sign bit and 15-bit exponent
	 */
	private short upper16;
	/**
	 * Explicit integer bit and 63-bit fraction
	 */
	private long lower64;
	/**
	 * Holds the computed double precision value of this Sane80 value.
	 */
	private double doubleValue;

	private final static short MIN_SHORT = (short) 0x8000;

	private final static short MAX_SHORT = (short) 0x7fff;

	private final static long MIN_LONG = 0x8000000000000000L;

	private final static long MAX_LONG = 0x7FFFFFFFFFFFFFFFL;

	private final static long MIN_LONG_2 = 0x8000000000000000L;

	/**
	 * The 11 exponent bits of an IEEE 754 double
	 */
	private final static long DOUBLE_EXPONENT_MASK = 0x7FF0000000000000L;
	/**
	 * The 52 fraction bits of an IEEE 754 double
	 */
	private final static long DOUBLE_FRACTION_MASK = 0x000FFFFFFFFFFFFFL;

	public Sane80(double inDouble) {
                
        if(Double.isNaN(inDouble)) { 
                  
            this.copyFrom(Sane80.NaN);
            
        } else if(inDouble == Double.POSITIVE_INFINITY) { 
            
            this.copyFrom(Sane80.POSITIVE_INFINITY);
            
        } else if(inDouble == Double.NEGATIVE_INFINITY) { 
        
            this.copyFrom(Sane80.NEGATIVE_INFINITY);
            
        } else {
			long bits = Double.doubleToLongBits(inDouble);
			
			// The sign still survives, because initFromZero reads it from bits, so -0.0 is stored
			// as 0x8000 with all lower bits zero.
			if (inDouble == 0.0) { // nb:  0.0 matches -0.0, but that's ok, since they are the same mathematically
				initFromZero(bits);
			} else if (isSubnormal(bits)) {
				initFromSubnormal(bits);
			} else {
				initFromNormal(bits);
			}
        }
	}
		
	private void copyFrom(Sane80 inSane80) {
		setValues(inSane80.upper16, inSane80.lower64);	
	}
	
	/**
	 * Every field change goes through here so the cached double stays in step with the bits.
	 */
	private void setValues(short inUpper16, long inLower64) {
		this.upper16 = inUpper16;
		this.lower64 = inLower64;
		computeDouble();
	}
	
	private void initFromZero(long inBits) {
		short upper = (isNegative(inBits)) ? MIN_SHORT : 0;
		setValues(upper, 0);
	}

	private void initFromSubnormal(long inBits) {
			
		// convert the 52-bit fraction of the double to 64 bits by shifting it to the left
		long lowerBits = inBits << 12;
		
		// The loop always ends, because a subnormal has a nonzero fraction. The signed test "> 0"
		// stops once bit 63, the explicit integer bit, is set.
		int numLeadingZeroBits = 0;
		
		// iteratively find the number of leading zero bits in our sane80 representation by shifting each bit till it becomes 1 to the left
		// number of iterations tells us the leading zeros
		while (lowerBits > 0) {
			++numLeadingZeroBits;
			lowerBits <<= 1;
		}
		
		int sign = (isNegative(inBits)) ? MIN_SHORT : 0;
		// For a subnormal, value = f * 2^-1074. After n shifts the significand is lowerBits / 2^63
		// = f * 2^(n-51), so the unbiased exponent is -1023 - n. For f = 1 (Double.MIN_VALUE), n =
		// 51 and the biased exponent is 16383 - 1074 = 15309.
		int exponent = -1023 - numLeadingZeroBits + 16383;
		
		// MIN_SHORT widens to an int with all upper bits set, so the cast to short keeps only the
		// low 16 bits of sign | exponent.
		short upper = (short) (sign | exponent);
		setValues(upper, lowerBits);
	}

	private void initFromNormal(long inBits) {
		int sign = (isNegative(inBits)) ? MIN_SHORT : 0;
		// Rebias from 1023 to 16383. Every finite double fits exactly, since both the exponent and
		// the significand are wider here.
		int exponent = exponentOf(inBits) - 1023 + 16383;
		short upper = (short) (sign | exponent);
		// Shifting 52 fraction bits left by 11 fills bits 62..11, just below the integer bit. 1.0
		// becomes upper 0x3FFF, lower 0x8000000000000000.
		long lowerBits = MIN_LONG | (fractionOf(inBits) << 11); // set the explicit integer bit and shift the fraction left 11 spots
		setValues(upper, lowerBits);
	}
	
	private static boolean isNegative(long inBits) {
		return (inBits & MIN_LONG) != 0;
	}
	
	private static boolean isSubnormal(long inBits) {
		return (inBits & DOUBLE_EXPONENT_MASK) == 0 && (inBits & DOUBLE_FRACTION_MASK) != 0;
	}
	
	private static short exponentOf(long inBits) {
		// The sign is masked off first, so the shift yields 0..2047, which fits a short.
		return (short) ((inBits & DOUBLE_EXPONENT_MASK) >> 52);
	}
	
	private static long fractionOf(long inBits) {
		return (long) (inBits & DOUBLE_FRACTION_MASK);
	}
	
	/**
	 * Constructs a Sane80 from its raw bits.
	 * 
	 * @param inUpper16
	 *            The upper 16 bits: sign bit and 15-bit exponent
	 * @param inLower64
	 *            The lower 64 bits: integer bit and 63-bit fraction
	 */
	public Sane80(short inUpper16, long inLower64) {
		setValues(inUpper16, inLower64);
	}

	/**
	 * Copy constructor
	 * 
	 * @param inSane80
	 *            The instance to copy into this Sane80 instance.
	 */
	public Sane80(Sane80 inSane80) {
		copyFrom(inSane80);
	}

	/**
	 * Reads a Sane80 instance from a DataInputStream: a big-endian short
	 * followed by a big-endian long.
	 * 
	 * @param inStream
	 *            The stream.
	 * @throws IOException
	 *             Relays exceptions from failing readShort and readLong calls.
	 */
	public Sane80(DataInputStream inStream) throws IOException {
		// The short is read before the long, matching the order used by writeToStream. A failed
		// read throws before any field is set.
		short upper = inStream.readShort();
		long lower = inStream.readLong();
		setValues(upper, lower);
	}

	/**
	 * Compute and save the double representation of this Sane80 value.
	 */
	private void computeDouble() {
		if (isNaN()) {
			doubleValue = Double.NaN;
		} else if (isInfinity()) {
			doubleValue = isNegative() ? Double.NEGATIVE_INFINITY
					: Double.POSITIVE_INFINITY;
		} else if (isZero()) {
			// Zero is handled on its own so a zero with a huge exponent does not compute infinity
			// * 0 = NaN. Long.MIN_VALUE bits decode to -0.0.
			long bits = isNegative() ? Long.MIN_VALUE : 0;
			doubleValue = Double.longBitsToDouble(bits);
		} else {
			double sign = (isNegative() ? -1 : 1);
			// Exponents outside the double range overflow to infinity or underflow to zero here.
			double power = Math.pow(2d, (exponent() - 16383d));
			// The low 63 bits scaled by 2^-63 lie in [0, 1), rounded to 53 bits. For example,
			// lower64 0xC000000000000000 gives 0.5, and with the integer bit set the significand
			// is 1.5.
			double fraction = (((double) (lower64 & 0x7FFFFFFFFFFFFFFFL)) * Math
					.pow(2d, -63d));
			double significand = fraction + (isIntegerBitSet() ? 1 : 0);
			doubleValue = (sign * power * significand);
		}
	}

	/**
	 * If finite, integer bit not set and fraction not zero
	 * 
	 * @return True if this value is denormal
	 */
	private boolean isDenormal() {
		return ((this.exponent() != 0x7FFF) && (!this.isIntegerBitSet()) && (this
				.fractionBits() != 0));
	}

	/**
	 * If finite, zero fraction and integer bit not set
	 * 
	 * @return True if we are zero
	 */
	private boolean isZero() {
		// With the exponent below 0x7FFF, any exponent counts as zero when lower64 is all zero.
		return ((this.exponent() != 0x7FFF) && (!this.isIntegerBitSet()) && (this
				.fractionBits() == 0));
	}

	/**
	 * If zero fraction and maximum exponent
	 * 
	 * @return True if this value equals Infinity
	 */
	private boolean isInfinity() {
		// The integer bit is ignored, so both 0 and 0x8000000000000000 in lower64 read as
		// infinity.
		return ((this.exponent() == 0x7FFF) && (this.fractionBits() == 0));
	}

	/**
	 * If nonzero fraction and maximum exponent
	 * 
	 * @return True if this value equals NaN
	 */
	private boolean isNaN() {
		return ((this.exponent() == 0x7FFF) && (this.fractionBits() != 0));
	}

	/**
	 * 
	 * @return True if we are a negative number
	 */
	private boolean isNegative() {

		return ((this.upper16 & MIN_SHORT) != 0);
	}

	/**
	 * 
	 * @return Extract the 15 bit exponent
	 */
	private short exponent() {
		return ((short) (this.upper16 & MAX_SHORT));
	}

	/**
	 * 
	 * @return checks the explicit integer bit
	 */
	private boolean isIntegerBitSet() {
		return ((this.lower64 & MIN_LONG_2) != 0);
	}

	/**
	 * 
	 * @return Extract the 63 bit fraction
	 */
	private long fractionBits() {
		return ((lower64 & MAX_LONG));
	}

	/**
	 * 
	 * @return The number represented as a double precision value
	 */
	public double toDouble() {
		return doubleValue;
	}

	/**
	 * Writes the 10-byte big-endian form of this value to a stream.
	 * 
	 * @param inStream
	 *            A stream such as a FileOutputStream or ByteArrayOutputStream.
	 * @throws IOException
	 *             Relays exceptions from writeShort and writeLong failing.
	 */
	public void writeToStream(DataOutputStream inStream) throws IOException {
		inStream.writeShort(this.upper16);
		inStream.writeLong(this.lower64);
	}

	/**
	 * Reads a 10-byte big-endian 80-bit value and returns it as a double.
	 * 
	 * @param inStream
	 *            The stream to read.
	 * @return The double equivalent.
	 * @throws IOException
	 *             Relays exceptions from the readShort and readLong calls.
	 */
	public static double readFromStream(DataInputStream inStream)
			throws IOException {
		Sane80 sane80 = new Sane80(inStream);
		return sane80.toDouble();
	}

	/**
	 * Writes a double to a stream in 80-bit big-endian format by converting
	 * it to a Sane80 and writing that.
	 * 
	 * @param inDouble
	 *            double value to write.
	 * @param inStream
	 *            a stream to write to
	 * @throws IOException
	 *             IO when writing to the stream fails.
	 */
	public static void writeToStream(double inDouble, DataOutputStream inStream)
			throws IOException {
		Sane80 sane80 = new Sane80(inDouble);
		sane80.writeToStream(inStream);
	}

}
