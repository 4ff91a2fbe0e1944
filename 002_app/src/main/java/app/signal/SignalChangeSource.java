package app.signal;

/**
 * Source of signal change events.
 */
public interface SignalChangeSource {
    /**
     * Pass the same listener object to removeSignalChangeListener to undo a registration.
     */
    public void addSignalChangeListener (SignalListener listener);
    public void removeSignalChangeListener (SignalListener listener);
}
