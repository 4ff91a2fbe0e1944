package app.signal;

import app.event.SelectiveStateListener;
import app.event.StateChangeListener;

/**
 * Named input slot with a channel count that holds one Signal at a time.
 */
public interface ProcessorInputBase extends SelectiveStateListener {
	String getName();
	int getChannelCount();
	void setSignal( Signal signal );
	Signal getSignal();
	void apply( StateChangeListener cb );
	void selectionChanged( StateChangeListener cb, int[] signalSel, int[] channelSel );	
}
