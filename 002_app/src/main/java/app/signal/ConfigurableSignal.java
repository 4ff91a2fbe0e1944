package app.signal;

import app.event.SelectiveStateListener;
import app.event.StateChangeListener;

/**
 * A named signal source that also listens selectively for state changes.
 */
public interface ConfigurableSignal extends SelectiveStateListener
{
    public String getName();

    public Signal getOutput();

    public void selectionChanged( StateChangeListener listener,
                                  int[] indexes,
                                  int[] states );
}
