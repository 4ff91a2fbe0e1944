/*
 * Section accessor that is given signal data one extent at a time and is told when an extent is
 * finished.
 */
package app.signal;

import app.util.Extent;

public interface SignalConsumer extends SignalSectionAccessor
{
    public void consume( Extent extent, Signal signal );

    public void consumeIndexed(Extent extent, int [] loss, Signal signal );

    public void finish(Extent extent);
}
