/*
 * Callback that receives StateChangeEvent notifications, as StateChangeBroadcaster sends them.
 */
package app.event;

public interface StateChangeListener
{
  void stateChanged(StateChangeEvent e);
}
