package app.signal;

/**
 * Controlled interface for Grams to accumulate an averaged result. The
 * accumulator is not responsible for synchronization.
 */
public interface Accumulator {
    /**
     * Number of accumulated spectra averaged into one result.
     */
    public int getAveragingCount ();

    /**
     * Accumulate spectrum into the buffer.
     */
    public void accumulate (float[] spectrum, int offset);

    /**
     * Write the averaged result into the given array and reset the buffer.
     */
    public void emitAverage (float[] spectrum, int offset);
}
