package app.signal;

/** Signal access type.
    Marker interface for signal access types.
    @see SignalAccessor */
public interface SignalAccessType extends SignalAccessor {
  // Marker interface with no members.
}
