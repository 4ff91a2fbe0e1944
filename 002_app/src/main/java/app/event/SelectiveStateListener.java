/*
 * Declares registration of a listener that is filtered by sets of indices and values.
 */
package app.event;

public interface SelectiveStateListener
{
  void addListenerForRanges(StateChangeListener listener, int[] indices, int[] values);
}
