package app.signal;

import app.util.Extent;
import app.util.Named;

/**
 * A named stage that builds the worker processing an extent and some channels of one input
 * signal.
 */
public abstract class SingleInputProcessor implements Named {
	private String name;

	public SingleInputProcessor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds the worker for the given extent and channels of the input.
	 */
	protected abstract SignalWorker buildGraph(Signal input, Extent extent, int[] channels);
}
