package app.signal;

import dsp.signal.window.WindowFunction;
import app.util.UnitType;

/**
 * A spectrogram calculates and returns the short-time Fourier transform of a signal. It
 * multiplies frames from the input signal by a specified window function, and calculates
 * the Fourier transform of the result. The squared magnitude of each element in the output
 * frame, in order of ascending frequency, is a power measurement for the corresponding
 * frequency band.
 *<p>
 * A spectrogram only returns nonnegative-frequency elements; the negative-frequency data
 * is conjugate-symmetric.
 *
 *@see WindowedProcessor
 */
public class Spectrogram extends WindowedProcessor
   {

/**
 * Create a spectrogram that calculates an n-point DFT of the vector product of the
 * input frame of length k and an m-point window function, where m <= n.
 *
 *@param  name          the name of the processor
 *@param  w             the window function to multiply each input frame
 *@param  hopSize       the hop size
 *@param  n             the DFT size
 *@param  latency       the latency of the internal processor
 *@param  decimation    the decimation amount
 *
 *@exception  IllegalArgumentException  if the DFT size n is not a power of 2.
 */
	public Spectrogram (String name, WindowFunction w, int hopSize, int n, long latency,
		double decimation )
	   {
		// The frame length is the window length, and each output frame holds the n / 2 + 1
		// nonnegative-frequency bins; for n = 512 that is 257 bins, from 0 up to the Nyquist
		// frequency.
		super( name, "Input", "Output", "spectrogram of ", w.getLength(), hopSize, w, n,
			n / 2 + 1, latency, decimation );

		// Java runs the superclass constructor first, so a bad n is rejected only after the
		// superclass has already been built with it.
		if ( isPowerOfTwo( n ) != true )
			throw new IllegalArgumentException( "DFT size " + n + " is not a positive power of two." );

		// Field initializers run after super() returns, so sizeLog2 is 6 here and each buffer gets
		// 7 elements.
		allocateBuffers( sizeLog2 );
	   }


/**
 * @return true if the supplied integer is a power of 2, and false otherwise.
 */
	private boolean isPowerOfTwo( int n )
	   {
// exclude 0, negative numbers

		if ( n <= 0 )
			return ( false );

// shift a single bit up through every power of two until it matches n

		int test;

		// The bit climbs to 2^30, and one more shift gives Integer.MIN_VALUE, which ends the loop;
		// 2^30 is therefore the largest size accepted.
		for (test = 1; test > 0; test <<= 1)
			if ( test == n )
				return ( true );

// bad if we lose all the bits in our shift

		return ( false );
	   }
// END PRIVATE ISPOWEROFTWO

/**
 * Buffer size parameter; the real and imaginary buffers hold sizeLog2 + 1 elements.
 */
	protected int sizeLog2 = 6;


/**
 *@see WindowedProcessor#allocateBuffers(int)
 */
	protected void allocateBuffers( int sizeLog2 )
	   {
// realBuffer and imagBuffer are indexed on 0..sizeLog2

		int size = sizeLog2 + 1;

// don't allocate the buffers if they're big enough

		if ( imagBuffer == null || imagBuffer.length < size )
		   {
			// Only imagBuffer is tested, so both buffers must always be replaced together to keep
			// their lengths equal.
			realBuffer = new float[size];
			imagBuffer = new float[size];
		   }
	   }


	protected float[] realBuffer;
	protected float[] imagBuffer;


/**
 *@see WindowedProcessor#transform(float[],float[])
 */
	protected void transform( float[] r, float[] i )
	   {
		FastFourierTransform.transform( fftSize, r, i );
	   }


/**
 *@see WindowedProcessor#createSampleArrayAxes()
 */
	protected SignalAxis[] createSampleArrayAxes()
	   {
// get frame axis from input signal, new axis for the frequencies

		LinearScale frameAxis = m_s1.getFrameAxis();
		// Bin k sits at k times the scale; on a seconds time axis, 44100 frames per second with
		// fftSize 1024 gives about 43.07 Hz per bin.
		LinearScale freqAxis = new LinearScale( "Frequency" );

// is frame axis time in seconds? if not, frequency axis is normalized

		if ( frameAxis.getName().equals( "Time" ) &&
			frameAxis.getUnits().getPluralName().equals( "Seconds" ) )
		   {
			freqAxis.setName( "Frequency" );
			freqAxis.setUnits( UnitType.HERTZ );

// we get our frequency resolution by dividing the sample rate by the DFT size

			freqAxis.setScale( m_s1.getFrameRate() / fftSize );

// set the offset of the axis (value in data space for value 0) to zero

			freqAxis.setOffset( 0.0 );
		   }
		else
		   {
			// Here bin k is k / fftSize cycles per frame, so the last bin, fftSize / 2, lands at
			// 0.5.
			freqAxis.setName( "Normalized Frequency" );
			freqAxis.setUnits( UnitType.NONE );

// scale is 1 over num points

			freqAxis.setScale( 1.0 / fftSize );

// set the offset of the axis (value in data space for value 0) to zero

			freqAxis.setOffset( 0.0 );
		   }

// get axes of the input signal, with one extra slot for the frequency axis of the spectrogram

		SignalAxis[] a = m_s1.getSampleArrayAxes();
		// The frequency axis goes after all of the input's axes, so it is always the last sample
		// array dimension.
		int aLength = a.length;
		SignalAxis[] sampleArrayAxes = new SignalAxis[aLength + 1];

// copy the input axis descriptions into the spectrogram's axis descriptions

		System.arraycopy( a, 0, sampleArrayAxes, 0, aLength );

// add a freq axis at the end

		sampleArrayAxes[aLength] = freqAxis;

		return ( sampleArrayAxes );
	   }


/**
 *@see WindowedProcessor#createAmplitudeAxis()
 */
	protected SignalAxis createAmplitudeAxis()
	   {
		// With a zero reference level no units are set, and power stays linear.
		LinearScale axis = new LinearScale( "Power" );

// if the reference level is zero, use linear unit; otherwise, dB unit is okay

		if ( getReferenceLevel() != 0.0 )
			axis.setUnits( UnitType.DECIBEL );

// get the input signal's amplitude axis

		SignalAxis s1Amp = m_s1.getSampleAxis();
		double amin = s1Amp.getLowerBound();
		double amax = s1Amp.getUpperBound();

// see if the input axis has a defined range; normalize the power appropriately

		boolean boundsDefined = ! ( Double.isNaN( amin ) || Double.isNaN( amax ) );

// depends on bounds

		if ( boundsDefined )
		   {
// find absolute value of the maximum amplitude in the input signal

			double absMax = Math.max( Math.abs( amin ), Math.abs( amax ) );
			// In dB, 10 / ln 10 * ln(x) is 10 log10(x). A power ratio of 1000 gives 30 dB, so the
			// bound is 30 + 20 = 50; a ratio of 2000 gives 33.01 dB, which rounds up to 40, so the
			// bound is 60. If absMax is 0, the log of 0 makes the bound negative infinity.
			double maxPower = getPowerNormalization() * absMax * absMax;

// this calculation returns power in dB scale; if the reference level is zero, don't
// use this normalization. if the spectrogram is in dB scale, then maximum value on
// the power axis is the power relative to the reference level, rounded up to the nearest
// multiple of 10dB, plus 20dB

			if ( getReferenceLevel() != 0.0 )
				maxPower=10.0 * Math.ceil( 10.0 / Math.log(10) * Math.log(maxPower/getReferenceLevel() ) / 10.0 ) + 20.0;

			axis.setLowerBound ( 0.0 );
			axis.setUpperBound ( maxPower );
		    }

		// If either input bound is NaN, the axis is returned with no bounds set.
		return ( axis );
	   }

   }
