package app.signal;

import app.event.StateChangeBroadcaster;
import app.event.StateChangeListener;
import app.util.Named;
import app.util.TextFormat;

/**
 * A processor handle is a readable proxy for a processor output. It provides methods that
 * set, reset, and get the output of an associated processor, and forwards selection
 * changes to its event broadcaster.
 *
 * @see SignalProcessor
 */
public class ProcessorHandle implements ConfigurableSignal, Named {
	
/**
 * A reference back to the out processor.
 */
	protected SignalWorker processor;

/**
 * The processor output name.
 */
	protected String name;

/**
 * 1 if the output is configured, and 0 otherwise.
 */
	protected int initialized;

/**
 * The processor selection event broadcaster.
 */
	protected StateChangeBroadcaster events;

/**
 * The FIFO signal into which output frames are written.
 */
	protected FifoSignal output;


/**
 * Create a handle for a named output of a processor.
 *
 *@param  processorRef  a reference to the owner processor
 *@param  portName      the name of the output
 */
	public ProcessorHandle(SignalWorker processorRef, String portName) {
		processor = processorRef;
		name = portName;
		initialized = 0;
		// This handle is the source of every forwarded selection event.
		events = new StateChangeBroadcaster(this);
	}


/**
 * @see Named#getName()
 */
	public String getName() {
		return(name);
	}
	
/**
 * @return  a reference to the owner processor
 */

	public SignalWorker getProcessor () {
		return(processor);
	}


/**
 * Set an output to be ready to receive samples. A new output signal is created from the
 * descriptor; an output that has already been set is discarded.
 *
 *@param  s          the descriptor of the output signal
 *@param  bufSize    the output buffer size
 *@see ConfigurableSignal#setOutput(SignalDescriptor2,int)
 */

	public void setOutput (SignalDescriptor2 s, int bufSize) {
		// Every call builds a new FIFO; later reset, seek and getOutput calls act on the newest
		// one. Once set, the handle is never marked unset again.
		output = new FifoSignal(s,bufSize);
		initialized = 1;
	}


/**
 * Reset the output signal.
 *
 *@see ConfigurableSignal#reset()
 */

	public void reset () {
		// reset, seek and getOutput all throw IllegalStateException until setOutput has run.
		if (initialized==0)
			throw(new IllegalStateException("Attempt to reset"
				+" uninitialized output "+TextFormat.quote(getName())
				+" of processor "+TextFormat.quote(getProcessor().getName())+"."));
			
		output.reset();
	}

/**
 * @see ConfigurableSignal#seek(long)
 */

	public void seek (long frame) {
		if (initialized==0)
			throw(new IllegalStateException("Attempt to reset"
				+" uninitialized output "+TextFormat.quote(getName())
				+" of processor "+TextFormat.quote(getProcessor().getName())+"."));
		// Moves the FIFO's position to the given index; AbstractBlockProcessor passes a block
		// index here.
		output.resetTo(frame);
	}

/**
 * Get the output of the processor, this method can be used to connect another processor 
 * to this output. It checks to be sure the output has been set, and if so returns a 
 * reference to the output.
 *
 *@return  the output signal
 *@see ConfigurableSignal#getOutput()
 */

	public Signal getOutput() {
		if (initialized==0)
			throw(new IllegalStateException("Attempt to get signal from"
				+" uninitialized output "+TextFormat.quote(getName())
				+" of processor "+TextFormat.quote(getProcessor().getName())+"."));
			
		return(output);
	}


/**
 * Add a state change listener, filtered by state codes, to this handle's event broadcaster.
 */
	public void addListenerForRanges (StateChangeListener listener, int[] indices, int[] values) {
		// Forwarding adds no filtering of its own; the broadcaster applies the filters.
		events.addListenerForRanges(listener,indices,values);
	}

	}
