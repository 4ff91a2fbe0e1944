/*
 * Base for a view whose data is computed from a source signal. Attaching a source goes through
 * setSourceState, which swaps cache references, fetches an extent reader from the signal and
 * registers a labelled memory allocation with the frame, sized to the signal's buffer. Detaching
 * undoes both. Subclasses supply the derived name used in the allocation label.
 */
package app.raven.ui;

import app.config.Configuration;
import app.signal.Signal;
import app.signal.SignalExtentReader;
import app.util.MemoryAllocation;
import app.util.ObjectCache;

import javax.swing.Icon;

public abstract class DerivedDataView extends SignalView {
    protected DerivedSourceState sourceState;
    protected Signal              sourceSignal;
    protected SignalExtentReader                  sourceAccessor;
    
    protected MemoryAllocation derivedBuffer;
    
    protected static String derivedDataLabel = "Derived Data";

    public DerivedDataView(SignalFrame frame, String name, int numberID, Icon icon,
                           Configuration configuration, Object settings) {
        super(frame, name, numberID, icon, configuration, settings);
    }

    public abstract String getDerivedName();
    
    protected void setSourceState(DerivedSourceState sourceState) {
        // Setting the same state again is a no-op, so repeated attaches neither add a second cache
        // reference nor register a second allocation.
        if (sourceState == this.sourceState) {
            return;
        }
        // The old buffer is freed before a new one is registered below; otherwise the previous
        // allocation would stay registered.
        if (null != sourceSignal && null != derivedBuffer) {
            frame.releaseAllocation(derivedBuffer);
        }
        
        ObjectCache cache = frame.getCache();
        // This view's reference to the previous state is dropped before one is added for the new
        // state; the first call has no previous state.
        if (this.sourceState != null) {
            cache.removeReference(this, this.sourceState);
        }
        cache.addReference(this, sourceState);
        this.sourceState = sourceState;
        sourceSignal = sourceState.signal;
        // The accessor class is loaded by name on first use and kept in the static field for later
        // calls.
        sourceAccessor = (SignalExtentReader)sourceSignal.getAccessor(signalAccessorClass == null ?
                                                      signalAccessorClass = loadClass("app.signal.SignalExtentReader") :
                                                      signalAccessorClass);
        // The label joins frame name, view name and derived name with the allocation separator,
        // e.g. "F", "V" and "D" give "F" + sep + "V" + sep + "D".
        derivedBuffer = new MemoryAllocation(new StringBuffer().append(frame.getName())
                                                               .append(MemoryAllocation.getSeparator())
                                                               .append(getName())
                                                               .append(MemoryAllocation.getSeparator())
                                                               .append(getDerivedName())
                                                               .toString(),
                                             sourceSignal.getAllocatedBufferSize(),
                                             null);
        frame.registerAllocation(derivedBuffer);
    }

    static Class signalAccessorClass;
    
    protected void attachSource(Signal signal, Object sourceState) {
        super.attachSource(signal, sourceState);
        setSourceState((DerivedSourceState)sourceState);
    }

    public void detachSource() {
        // Source data is flushed only when removing this view's cache reference returns true and
        // the view is still attached.
        if (getSignalFrame().getCache().removeReference(this, sourceState)) {
            if (this.isAttached()) {
                sourceState.dataState.flush();
            }
        }
        if (null != derivedBuffer) {
            frame.releaseAllocation(derivedBuffer);
            derivedBuffer = null;
        }
        super.detachSource();
        sourceState = null;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
     * so callers need no handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
