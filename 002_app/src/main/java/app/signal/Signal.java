/*
 * A signal descriptor that also reports changes and hands out accessors by access type, with
 * extent, memory-cap and corruption state.
 */
package app.signal;

import app.util.Extent;

public interface Signal extends SignalDescriptor2, SignalChangeSource {
	
	void setMemoryCapReached( boolean reached );
	boolean isMemoryCapReached();
	Extent getAvailableExtent();
	boolean supportsAccessType( Class accessType );
	SignalAccessor getAccessor( Class accessType ) throws UnsupportedSignalAccessTypeException;
	boolean isCorrupted();
	int getAllocatedBufferSize();

}
