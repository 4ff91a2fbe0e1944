package app.signal;

import app.util.Deactivatable;

/**
 * Provides sequential access to samples in a signal.
 */
public interface SignalReader3 extends
    IndexedSignalAccessor,
    Deactivatable
{
    /**
     * Sets a frame index read position.
     */
    public void setReadIndex(long frameIndex);
    
    /**
     * Advances the frame index read position.
     */ 
    public void incrementReadIndex(long frameIncrement);

    /**
     * Gets the number of frames of data available to the reader at its
     * current frame index read position.
     */ 
    public int getNumFramesAvailable();
        
    /**
     * Reads sample data into a sample buffer.
     *
     * @return the number of frames actually read
     */     
    public int readSamples(int sampleCount, float[][] samples,
        int dstFrameOffset)
        throws InterruptedException;
        
    /**
     * Reads sample data into a sample buffer.
     *
     * @return the number of frames actually read
     */
    public int readSamples(int sampleCount, int[] trackIndex, float[][] samples,
        int dstFrameOffset)
        throws InterruptedException;
}
