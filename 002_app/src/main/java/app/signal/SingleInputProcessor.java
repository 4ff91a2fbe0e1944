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

	/**
	 * Runs the worker over the extent and channels of the input, and returns what it puts out,
	 * held in memory.
	 */
	public Signal process(Signal input, Extent extent, int[] channels) throws InterruptedException {
		SignalWorker worker = buildGraph(input, extent, channels);
		SignalBuffer output = new SignalBuffer(getName());
		ProcessNetwork network = new ProcessNetwork(getName());
		network.add(worker);
		network.add(output);
		network.connect(worker, "Output", output, "Input");
		network.initialize();
		network.start();
		network.await();
		return output;
	}
}
