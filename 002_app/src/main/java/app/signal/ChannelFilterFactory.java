package app.signal;

/*
 * <p>
 * ChannelFilterFactory objects represent filters which generate
 * output data from a block of buffered input data.
 * </p>
 */

// Instances are returned by AudioBufferedFilter.createFilter(),
// one instance per call

public interface ChannelFilterFactory
{
    /**
     * Called with the buffered block and the number of valid samples in it.
     */
    public FirFilter.FilterOutput process( float[] input, int samples );
}
