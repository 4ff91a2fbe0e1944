/*
 * Applies a finite impulse response filter by fast convolution. The constructor transforms the
 * zero-padded coefficients once. processBlock then transforms each input block, multiplies it bin
 * by bin with that response, transforms it back and keeps only the outputs that depend on complete
 * input. One FilterOutput object is reused for every block, so callers must read it before making
 * the next call.
 */
package app.signal;

import java.util.Arrays;

public class FirFilter extends AbstractBlockProcessor
{
   private SampleProcessor fft;
   private float[] frequencyResponse;
   private float[] workBuffer;
   private int taps;
   private int fftSize;
   private float[] outputBuffer;
   private FilterOutput output;

   public static class FilterOutput
   {
       public float[] samples;
       public int count;

       FilterOutput(float [] samples, int count)
       {
           this.samples = samples;
           this.count = count;
       }
   }

   public FirFilter(String name, float[] coefficients)
   {
      super( name, "Input", "Output",
             "FIR filtered ",
             nextPowerOfTwo( coefficients.length ),
              validLength( coefficients.length ),
              new int[0] );

      fft = new FloatFft1D();
      taps = coefficients.length;
      fftSize = nextPowerOfTwo( taps );
      frequencyResponse = padToFft( coefficients );
      // The two extra floats make room for fftSize/2 + 1 interleaved real and imaginary pairs, the
      // layout that multiplyByResponse walks.
      workBuffer = new float[fftSize + 2];
      outputBuffer = new float[fftSize];

      int outputLength = fftSize - taps + 1;
      float [] outputArray = new float[outputLength];
      output = new FilterOutput( outputArray, outputLength );
   }

   // Smallest power of 2 not below three times the filter length.
   private static int nextPowerOfTwo(int size)
   {
      // Example: 10 taps need at least 30, which gives 32; 11 taps need at least 33, which gives
      // 64.
      int i = 1;
      while( i < size*3 ) {
          i <<= 1;
      }
      return i;
   }

   private static int validLength(int size)
   {
      // With 10 taps and a 32-point transform, 23 outputs per block are complete; the constructor
      // uses the same length for the output array.
      return nextPowerOfTwo( size ) - size + 1;
   }

   private float[] padToFft(float[] data)
   {
      float[] padded = new float[fftSize];
      Arrays.fill( padded, 0f );
      for ( int i = 0; i != data.length; ++i ) {
         padded[i] = data[i];
      }

      float[] response = new float[fftSize + 2];
      fft.process( padded, fftSize, response );
      return response;
   }

   protected BlockSignal createInfo()
   {
       return new BlockSignal( m_prefix + m_s1.getName(),
                               m_s1,
                               taps,
                               1,
                               1,
                               getOutputDimensions(),
                               createSampleArrayAxes(),
                               createAmplitudeAxis() );
   }

   private long validFrames( long numOfSamples )
   {
      // A block of n samples yields n - taps + 1 complete outputs, or none when the block is
      // shorter than the filter; for example, 20 samples with 10 taps give 11.
      return Math.max( numOfSamples - taps + 1, 0 );
   }

   public FilterOutput processBlock( int channel, int sample, float[] input, int fEnd )
   {
      int fValid = (int)validFrames( fEnd );

      if ( fValid != 0 ) {
         fft.process( input, fftSize, workBuffer );
         multiplyByResponse();
         fft.processInPlace( workBuffer, fftSize, outputBuffer );
         // The first taps - 1 results of the inverse transform are affected by circular
         // wrap-around, so copying starts after them.
         System.arraycopy( outputBuffer, taps - 1, output.samples, 0, fValid );
      }
      // count is set even when nothing is computed, so a short block reports zero outputs and
      // leaves the previous samples in the shared array.
      output.count = fValid;

      return output;
   }

   private void multiplyByResponse()
   {
      for ( int i = 0; i != fftSize + 2; i += 2 ) {
         float re  = workBuffer[i];
         float im  = workBuffer[i + 1];
         float hRe = frequencyResponse[i];
         float hIm = frequencyResponse[i + 1];
         // Complex product of the block spectrum and the filter response for one frequency bin.
         workBuffer[i] = re*hRe - im*hIm;
         workBuffer[i + 1] = re*hIm + hRe*im;
      }
   }
}
