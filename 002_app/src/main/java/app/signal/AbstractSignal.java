/*
 * Supplies default Signal behaviour on top of SignalDescriptor: change notification is unsupported
 * and the listener methods throw, corruption and buffer size default to false and zero, and a flag
 * records whether a memory cap was reached.
 */
package app.signal;

/**
 * Base class for Signal implementations.
 */
public abstract class AbstractSignal extends SignalDescriptor
    implements Signal
{
   private boolean mMemoryCapReached = false;

   public void setMemoryCapReached(boolean reached)
   { mMemoryCapReached = reached; }

   public boolean isMemoryCapReached()
   { return mMemoryCapReached; }

    public boolean supportsChangeNotification() {
        return false;
    }

    public void addSignalChangeListener(final SignalListener l) {
        throw new UnsupportedOperationException(
            "This signal does not support change notification.");
    }

    public void removeSignalChangeListener(final SignalListener l) {
        throw new UnsupportedOperationException(
            "This signal does not support change notification.");
    }

    protected AbstractSignal(SignalDescriptor2 info, Class[]
        supportedAccessTypes)
    {
        super(info);
        // Copies the array so later changes to the caller's array do not alter the stored access
        // types.
        final int len = supportedAccessTypes.length;
        mSupportedAccessTypes = new Class[len];
        System.arraycopy(supportedAccessTypes, 0, mSupportedAccessTypes, 0, len);
    }

    /**
     * Matches when a listed type is the requested type or a supertype of it, so subinterfaces of a
     * listed type also match.
     */
    public boolean supportsAccessType(final Class type) {
        for (int i = 0; i != mSupportedAccessTypes.length; ++i) {
            if (mSupportedAccessTypes[i].isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy so callers cannot modify the stored list.
     */
    public Class[] getSupportedAccessTypes() {
        final int len = mSupportedAccessTypes.length;
        final Class[] result = new Class[len];
        System.arraycopy(mSupportedAccessTypes, 0, result, 0, len);
        return result;
    }

    protected Class[] mSupportedAccessTypes;

    public boolean isCorrupted() { return false; }
    public int getAllocatedBufferSize() { return 0; }
}
