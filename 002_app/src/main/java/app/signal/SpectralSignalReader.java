/*
 * Extends sequential reading with single-channel spectrum reads, addressed either by frame index
 * or by a segment and axis position.
 */
package app.signal;

import app.util.Extent;
import app.util.ac;

public interface SpectralSignalReader extends SequentialSignalReader {
    Extent readSpectrum (int channel, long frameIndex, int count, float[] data, int dataOffset);
    Extent readSpectrumAtAxis (int channel, ac segment, int count, double position, float[] data,
        float[] auxiliaryData, int dataOffset);
}
