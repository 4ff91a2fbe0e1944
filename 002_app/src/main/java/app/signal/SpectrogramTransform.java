package app.signal;

/**
 * Controlled interface for GramSignal to perform the windowing before a DFT and
 * to perform the DFT.
 */
public interface SpectrogramTransform {
    /**
     * Window size (window length).
     */
    public int getWindowSize ();

    /**
     * Output size (half of dft size + 1 point).
     */
    public int getOutputSize ();

    /**
     * Perform a DFT transform.
     */
    public void transform (
        float[] data,
        int dataOffset,
        float[] spectrum,
        int spectrumOffset
    );
}
