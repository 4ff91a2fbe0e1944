package app.signal;

import java.util.EventListener;

/** Signal changed listener interface.
    This interface is implemented by objects that wish to be notified when a
    signal has changed. */
public interface SignalListener extends EventListener {

  /** Signal change notification.
      @param source signal that has changed */
  void signalChanged(Signal source);
}
