/*
 * Signal accessor offering two block transfers over per-channel float buffers; both may throw
 * InterruptedException.
 */
package app.signal;

public interface SampleReader extends SignalAccessor
{
    public int readSamples2(int number, float[][] buffer, int offset) throws InterruptedException;

    public int readSamplesIndexed(int number, int[] active, float[][] buffer, int offset) throws InterruptedException;
}
