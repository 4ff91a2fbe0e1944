package app.signal;

/**
 * A signal processor is a signal that applies a modification to an input signal; it is
 * also a Signal object---it can be queried for its own description, and can be configured
 * with an accessor to read out samples of its modified forms of data.
 */
public interface SignalProcessor extends SignalWorker
   {
   }
