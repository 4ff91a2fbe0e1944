package app.signal;

import app.event.SelectiveStateListener;
import app.event.StateChangeListener;

/**
 * A named signal source that also takes state change listeners filtered by state codes.
 */
public interface ConfigurableSignal extends SelectiveStateListener
{
    public String getName();

    public Signal getOutput();

    public void addListenerForRanges( StateChangeListener listener,
                                  int[] indexes,
                                  int[] states );
}
