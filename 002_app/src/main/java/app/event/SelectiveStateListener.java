package app.event;

public interface SelectiveStateListener
{
  /**
   * Null indices or values act as wildcards that accept any state change.
   */
  void selectionChanged(StateChangeListener listener, int[] indices, int[] values);
}
