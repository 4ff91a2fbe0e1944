/*
 * A signal accessor that also reports its current read index.
 */
package app.signal;

public interface IndexedSignalAccessor extends SignalAccessor
{
    public long getReadIndex();
}
