package app.signal;

import app.event.StateChangeListener;

/**
 * Named input of a SignalWorker that holds one connected Signal at a time.
 */
public interface ProcessorInputBase {
	String getInputName();
	SignalWorker getProcessor();
	int getConnectionCount();
	void connect( Signal signal );
	Signal getSignal();
	void addListener( StateChangeListener listener );
	void addListenerForRanges( StateChangeListener listener, int[] indexes, int[] types );
}
