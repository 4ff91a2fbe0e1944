package app.signal;

import app.event.StateChangeBroadcaster;
import app.event.StateChangeListener;
import app.util.TextFormat;

/**
 * ProcessorInput is the basic implementation of a named input of a
 * SignalWorker.
 */
public class ProcessorInput implements ProcessorInputBase {
    /**
     * Processor to which this input belongs.
     */
    protected SignalWorker processor;

    /**
     * Name of input.
     */
    protected String name;

    /**
     * Number of signal connections to this input.
     */
    protected int connectionCount;

    /**
     * Dispatcher for input state change events.
     */
    protected StateChangeBroadcaster dispatcher;

	/**
	 * Signal connected to this input.
	 */
	protected Signal signal;

    /**
     * Constructor.
     *
     * @param processor Processor to which this input belongs.
     * @param name Name of input.
     */
    public ProcessorInput (SignalWorker processor, String name)
    {
        this.processor = processor;
        this.name = name;
        this.connectionCount = 0;
        this.dispatcher = new StateChangeBroadcaster(this);
    }

    /**
     * Get name of input.
     */
    public String getInputName ()
    {
        return this.name;
    }

    /**
     * Get processor.
     */
    public SignalWorker getProcessor ()
    {
        return this.processor;
    }

    /**
     * Get the number of signal connections to this input.
     */
    public int getConnectionCount ()
    {
        return this.connectionCount;
    }

    /**
     * Connect a signal to this input.
     *
     * @param signal Signal to be connected.
     * @exception IllegalStateException There is already a signal connected
     * to this input.
     */
    public void connect (Signal signal)
    {
        // Only one signal may be connected at a time. The count is only ever 0 or 1 here, so a
        // second connect throws before the stored signal is replaced.
        if ( this.getConnectionCount () != 0 )
        {
            throw new IllegalStateException(
                "Attempt to connect already-connected input "
                + TextFormat.quote (this.getInputName())
                + " of processor "
                + TextFormat.quote (this.getProcessor().getName())
                + "."
            );
        }
		this.signal = signal;
        this.connectionCount = 1;
        // Listeners receive old state 0 and new state 1. AbstractProcessor reacts to a new state 1
        // by checking whether every one of its inputs is now connected.
        this.dispatcher.fireStateChanged (0, this.connectionCount);
    }

	/**
	 * Get the signal attached to the input.
     *
     * @exception IllegalStateException This input isn't connected.
	 */
	public Signal getSignal ()
	{
        // The guard tests the count, not the stored signal, so after connect(null) this returns
        // null rather than throwing.
        if ( this.getConnectionCount () == 0 )
        {
            throw new IllegalStateException(
                "Attempt to get signal from unconnected input "
                + TextFormat.quote (this.getInputName())
                + " of processor "
                + TextFormat.quote (this.getProcessor().getName())
                + "."
            );
        }
		return this.signal;
	}

    /**
     * Add a state change listener.
     *
     * @param listener Listener to add.
     */
    public void addListener (StateChangeListener listener)
    {
        this.dispatcher.addListener (listener);
    }

    /**
     * Add a state change listener filtered by state codes.
     *
     * @param listener Listener to add.
     */
    public void addListenerForRanges (
        StateChangeListener listener,
        int[] indexes,
        int[] types
    )
    {
        // The index and type arrays are handed to the broadcaster unchanged as filters.
        this.dispatcher.addListenerForRanges (listener, indexes, types);
    }
}
