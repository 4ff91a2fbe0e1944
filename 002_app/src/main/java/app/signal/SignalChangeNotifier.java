package app.signal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An object that can be used to implement the
 * <code>SignalChangeSource</code> interface. A
 * <code>SignalChangeNotifier</code> keeps a set of registered
 * listeners and can be instructed to fire events to them.
 */
public class SignalChangeNotifier implements SignalChangeSource {

  private Signal signal;
  /**
   * A set, so adding the same listener twice registers it once.
   */
  private Set listeners;

  /**
   * Constructs a new <code>SignalChangeNotifier</code> having
   * the given source signal.
   *
   * @param sourceSignal the signal that is the source of fired
   * events
   */
  public SignalChangeNotifier(Signal sourceSignal) {
    signal= sourceSignal;
    listeners= new HashSet();
  }

  public synchronized void addSignalChangeListener(
    SignalListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeSignalChangeListener(
    SignalListener listener) {
    listeners.remove(listener);
  }

  /**
   * Fires a <code>signalChanged</code> notification.
   */
  public synchronized void fireSignalChanged() {
    // Runs under the notifier's lock, so add and remove calls from other threads wait until every
    // listener is notified; the order is unspecified.
    Iterator iterator= listeners.iterator();
    while (iterator.hasNext()) {
      SignalListener listener=
        (SignalListener) iterator.next();
      listener.signalChanged(signal);
    }
  }

}
