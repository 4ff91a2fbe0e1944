/*
 * Declares sequential frame reads: setReadIndex takes a frame index, and the readSamples overloads
 * fill data from dataOffset with at most maxNumFrames frames, with or without a starting
 * frameIndex and with or without a channels list, each returning an Extent.
 */
package app.signal;

import app.util.Extent;

/**
 * SequentialSignalReader defines methods for all kinds of sequential signal read access.
 */
public interface SequentialSignalReader extends IndexedSignalAccessor {
    public void setReadIndex (long frameIndex);

    public Extent readSamples (
        int maxNumFrames,
        float[][] data,
        int dataOffset
    )
    throws SignalAccessException;

    public Extent readSamples (
        long frameIndex,
        int maxNumFrames,
        float[][] data,
        int dataOffset
    )
    throws SignalAccessException;

    public Extent readSamples (
        int maxNumFrames,
        int[] channels,
        float[][] data,
        int dataOffset
    )
    throws SignalAccessException;

    public Extent readSamples (
        long frameIndex,
        int maxNumFrames,
        int[] channels,
        float[][] data,
        int dataOffset
    )
    throws SignalAccessException;
}
