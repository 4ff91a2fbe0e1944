package app.signal;

import app.util.Extent;

/** Signal section accessor interface.
    Extracts sections of an application signal. */
public interface SignalSectionAccessor extends SignalAccessor {

  /** Get a signal corresponding to the requested slice of the signal.
      @param section extent interval to extract from signal
      @return signal corresponding to part of this signal */
  Signal getSubSignal(Extent section);

  /** Get a signal corresponding to the requested slice and channel subset of
      the signal.
      @param section extent interval to extract from signal
      @param channelMap indices of channels to extract
      @return signal corresponding to part of this signal */
  Signal getChannelSubSignal(Extent section, int[] channelMap);
}
