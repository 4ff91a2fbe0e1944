package app.signal;

import app.event.SelectiveStateListener;
import app.event.StateChangeListener;
import app.util.Named;

/**
 * A signal processing node with named inputs and outputs, which runs on its own threads through
 * the states of SignalStates: connected, initialized, prepared, running and back.
 */
public interface SignalWorker extends SelectiveStateListener, Named {
    public ProcessorInputBase findFilter(String name);

    public ConfigurableSignal lookupTable(String name);

    public void addStateListener(StateChangeListener listener);

    public int getState();

    public void initialize();

    public void prepare();

    public void startThreads();

    public void start();

    public void requestStop();

    public void await() throws InterruptedException;
}
