/*
 * Sums fixed-length spectra into a running buffer and emits their mean, optionally converted to
 * decibels relative to a reference power.
 */
package app.signal;

import java.util.Arrays;

public class AveragingAccumulator implements Accumulator {
    private int     size;
    private int     averagingCount;
    private double  referencePower;
    private float[] buffer;

    public AveragingAccumulator (
        int size,
        int averagingCount,
        double referencePower
    )
    {
        this.size           = size;
        this.averagingCount = averagingCount;
        this.referencePower = referencePower;
        this.buffer         = new float[this.size];
    }

    public int getAveragingCount ()
    {
        return this.averagingCount;
    }

    /**
     * Adds size values starting at offset; no call count is kept, so the caller decides when
     * averagingCount spectra have been summed.
     */
    public void accumulate (float[] data, int offset)
    {
        int dataOffset = offset;
        for ( int i = 0 ; i != this.size ; ++i )
        {
            this.buffer[i] += data[dataOffset++];
        }
    }

    public void emitAverage (float[] data, int offset)
    {
        // Compute averages and reset buffer:
        int dataOffset = offset;
        for ( int i = 0 ; i != this.size ; ++i )
        {
            data[dataOffset++] = this.buffer[i] / this.averagingCount;
        }
        // Clearing after the divide starts the next average from zero.
        Arrays.fill (this.buffer, 0);

        // Zero reference power leaves the plain average; otherwise 10/ln10 times ln(x/ref) equals
        // 10 log10(x/ref), so an average of 100 with reference 1 gives 20 dB.
        if ( this.referencePower != 0 )
        {
            // Convert to decibels:
            dataOffset = offset;
            double convertFactor = 10.0 / Math.log (10.0);
            for ( int i = 0 ; i != this.size ; ++i )
            {
                if ( data[dataOffset] == 0 )
                {
                    // A zero average would give negative infinity, so it gets a large finite
                    // negative value instead.
                    data[dataOffset] = -1000000.0f;
                } else {
                    data[dataOffset] =
                        (float)
                        (
                            convertFactor
                            * Math.log (data[dataOffset] / this.referencePower)
                        );
                }
                ++dataOffset;
            }
        }
    }
}
