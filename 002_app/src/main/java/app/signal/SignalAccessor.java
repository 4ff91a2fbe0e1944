package app.signal;

import app.util.Deactivatable;

// A SignalAccessor is an abstraction that gives access to the samples in a Signal

public interface SignalAccessor extends SignalDescriptor2, Deactivatable {
	/**
	 * The Signal whose samples this accessor reads.
	 */
	Signal getSignal();
}
