package app.signal;

import app.event.StateChangeBroadcaster;
import app.event.StateChangeEvent;
import app.event.StateChangeListener;
import app.thread.ControlledThreadGroup;
import app.util.TextFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AbstractProcessor is a convenience class to facilitate building processors
 * that follow the state behavior required of SignalWorker through its
 * life-cycle.
 */
public abstract class AbstractProcessor implements SignalWorker {
    /**
     * Signal processor name.
     */
    protected String name;

    /**
     * The inputs of this signal processor, as a List of ProcessorInputBase.
     */
    protected List inputs;

    /**
     * The inputs of this processor, as a Map of String->ProcessorInputBase.
     */
    protected Map inputsByName;

    /**
     * The outputs of this signal processor, as a List of ConfigurableSignal.
     */
    protected List outputs;

    /**
     * The outputs of this processor, as a Map of String->ConfigurableSignal.
     */
    protected Map outputsByName;

    /**
     * The program execution context to be used for this processor.
     */
    protected ThreadGroup threadGroup;

    /**
     * The threads of this processor. Null while none are prepared.
     */
    protected ControlledThreadGroup thread;

    /**
     * Current state of this signal processor.
     */
    protected int state;

    /**
     * Dispatcher for processor state change events.
     */
    protected StateChangeBroadcaster dispatcher;

    /**
     * Constructor placing this processor on a specified thread group without
     * providing any methods for it to yet indicate the particular inputs and
     * outputs.
     *
     * @param name Signal processor name.
     * @param threadGroup The program execution context to be used for this
     * processor.
     */
    public AbstractProcessor (String name, ThreadGroup threadGroup)
    {
        this.name = name;
        this.inputs = new ArrayList();
        this.inputsByName = new HashMap();
        this.outputs = new ArrayList();
        this.outputsByName = new HashMap();
        this.threadGroup = threadGroup;
        this.thread = null;
        // State 1 is the state addInput requires when no inputs have been added yet.
        this.state = 1;
        this.dispatcher = new StateChangeBroadcaster (this);
    }

    /**
     * Constructor placing this processor on a particular thread group and
     * providing methods for it to indicate the particular inputs and outputs.
     *
     * @param name Signal processor name.
     * @param inputNames Signal processor input names.
     * @param outputNames Signal processor output names.
     * @param threadGroup The program execution context to be used for this
     * processor.
     */
    public AbstractProcessor (
        String name,
        String[] inputNames,
        String[] outputNames,
        ThreadGroup threadGroup
    )
    {
        this (name, threadGroup);
        for ( int i = 0 ; i != inputNames.length ; ++i ) {
            this.addInput (new ProcessorInput (this, inputNames[i]));
        }
        for ( int i = 0 ; i != outputNames.length ; ++i ) {
            this.addOutput (new ProcessorHandle (this, outputNames[i]));
        }
    }

    /**
     * Add a signal processor input.
     *
     * @param input Input to be added.
     * @exception IllegalStateException Signal processor is not expecting an
     * added input for its state.
     */
    public void addInput (ProcessorInputBase input)
    {
        // The count is read before adding. The first input is accepted only in state 1, and later
        // inputs only in state 0.
        int inputCount = this.getInputCount ();

        // Inputs may be added only in the initial configuration states.
        if (
            inputCount != 0
            && this.state != 0
        ||  inputCount == 0
            && this.state != 1
        )
        {
            throw new IllegalStateException (
                "Attempt to add input to processor "
                +
                TextFormat.quote (this.getName ())
                +
                " past the point where this is allowed. "
                + "This processor is in the "
                +
                TextFormat.quote (SignalStates.stateName (this.state))
                + " state."
            );
        }
        // With duplicate names the list keeps both inputs, but the map keeps only the last one.
        this.inputs.add (input);
        this.inputsByName.put (input.getInputName (), input);

        // Monitor upstream state changes.
        input.addListener (
            new StateChangeListener ()
            {
                public void stateChanged (StateChangeEvent event)
                {
                    // Locking the processor makes the all-inputs scan and the state change atomic
                    // with the synchronized methods. ProcessorInput.connect fires new state 1, and
                    // the processor moves to state 1 only when every input has a connection.
                    synchronized ( AbstractProcessor.this ) {
                        if ( event.getNewState () == 1 ) {
                            // If now have all inputs, change state to 1.
                            // Otherwise, continue waiting.
                            boolean haveAllInputs = true;
                            for (
                                Iterator i = AbstractProcessor.this.inputs.iterator ();
                                i.hasNext (); )
                            {
                                ProcessorInputBase in = (ProcessorInputBase)i.next ();
                                if ( in.getConnectionCount () == 0 )
                                {
                                    haveAllInputs = false;
                                    break;
                                }
                            }
                            if ( haveAllInputs )
                            {
                                AbstractProcessor.this.setState (1);
                            }
                        }
                    }
                }
            }
        );

        // The first input moves the processor to state 0 to wait for connections. The field is set
        // directly, so no event fires.
        if ( inputCount == 0 )
        {
            this.state = 0;
        }
    }

    /**
     * Add a signal processor output signal.
     *
     * @param output Output signal to be added.
     */
    public void addOutput (ConfigurableSignal output)
    {
        this.outputs.add (output);
        // With duplicate output names the map keeps only the last output.
        this.outputsByName.put (output.getName (), output);
    }

    /**
     * Get signal processor name.
     *
     * @return Signal processor name.
     */
    public String getName ()
    {
        return this.name;
    }

    /**
     * Get a pointer to the thread group under which this processor runs.
     *
     * @return Thread group, or null if not prepared.
     */
    public ControlledThreadGroup getThread ()
    {
        return this.thread;
    }

    /**
     * Get the number of the signal processing inputs.
     *
     * @return Number of inputs.
     */
    public int getInputCount ()
    {
        return this.inputs.size ();
    }

    /**
     * Get the names of all of the outputs of this signal processor.
     *
     * @return Array of output names.
     */
    public String[] getNames ()
    {
        // Names are returned in the order the outputs were added.
        String[] names = new String[this.outputs.size ()];
        int index = 0;
        for (
            Iterator i = this.outputs.iterator ();
            i.hasNext ();
        )
        {
            names[index++] = ((ConfigurableSignal)i.next ()).getName ();
        }
        return names;
    }

    /**
     * Find a particular signal processor input.
     *
     * @param name Name of input to find.
     * @return Input, or null if not found.
     */
    public ProcessorInputBase findFilter (String name)
    {
        return (ProcessorInputBase)this.inputsByName.get (name);
    }

    /**
     * Look for an output signal with the requested name.
     *
     * @param name Name of the output signal of interest.
     * @return Signal of interest, or null if not found.
     */
    public ConfigurableSignal lookupTable (String name)
    {
        return (ConfigurableSignal)this.outputsByName.get (name);
    }

    /**
     * Add a state change listener.
     *
     * @param listener Listener to add.
     */
    public synchronized void addStateListener (StateChangeListener listener)
    {
        // Both filter arrays are passed as null.
        this.addListenerForRanges (listener, null, null);
    }

    /**
     * Add a state change listener filtered by state codes.
     *
     * @param listener Listener to add.
     */
    public synchronized void addListenerForRanges (
        StateChangeListener listener,
        int[] indexes,
        int[] types
    )
    {
        this.dispatcher.addListenerForRanges (listener, indexes, types);
    }

    /**
     * Get the current state code of this processor.
     *
     * @return State code.
     */
    public int getState ()
    {
        return this.state;
    }

    /**
     * Set current state code and send out a state change notification event.
     *
     * @param state New state.
     */
    protected void setState (int state)
    {
        // Events fire only on an actual change. Setting the current state again is silent.
        if ( state != this.state )
        {
            int oldState = this.state;
            this.state = state;
            this.dispatcher.fireStateChanged (oldState, this.state);
        }
    }

    /**
     * Initialize data structures and resources needed to run this signal
     * processor configured as per the current topology.
     *
     * @exception IllegalStateException Initialization attempt when not in the correct
     * state for it.
     */
    public synchronized void initialize ()
    {
        // This runs only from state 1. If onInitialize throws, the state stays 1 and no event
        // fires.
        if ( this.state != 1 )
        {
            throw new IllegalStateException (
                "Attempt to initialize processor "
                +
                TextFormat.quote (this.getName ())
                +
                " not in the "
                +
                TextFormat.quote (SignalStates.stateName (1))
                + " state. This processor is in the "
                +
                TextFormat.quote (SignalStates.stateName (this.state))
                + " state."
            );
        }

        // Do initialization operations:
        this.onInitialize ();

        // Notify observers that initialization is done.
        this.setState (2);
    }

    /**
     * Prepare the threads of this signal processor under the current
     * thread's group.
     */
    public void prepare () throws IllegalStateException
    {
        // The caller's thread group is used, not the threadGroup field.
        ThreadGroup owner = Thread.currentThread ().getThreadGroup ();
        this.startInGroup(owner);
    }

    /**
     * Prepare the threads of this signal processor under a given group.
     *
     * @param owner ThreadGroup under which to run this signal processor.
     */
    public void startInGroup (ThreadGroup owner) throws IllegalStateException
    {
        // Check that we're in the correct state.
        if ( this.state != 2 )
        {
            throw new IllegalStateException (
                "Attempt to prepare processor "
                +
                TextFormat.quote (this.getName ())
                +
                " not in the "
                +
                TextFormat.quote (SignalStates.stateName (2))
                + " state. This processor is in the "
                +
                TextFormat.quote (SignalStates.stateName (this.state))
                + " state."
            );
        }

        // The thread group takes the processor's name.
        this.thread = new ControlledThreadGroup (owner, this.name);
        // Thread states 1, 2 and 3 map to processor states 4, 5 and 6. Thread state 4 maps to 7.
        // Thread state 5 ends a run and brings the processor back to 2. Only those five codes are
        // passed as the type filter.
        this.thread.addListenerForRanges (
            new StateChangeListener () {
                public void stateChanged (StateChangeEvent event) {
                    synchronized ( AbstractProcessor.this ) {
                        boolean starting =
                            AbstractProcessor.this.state == 1
                            ||  AbstractProcessor.this.state == 2
                            ||  AbstractProcessor.this.state == 3;
                        switch ( event.getNewState () ) {
                            case 1 : {
                                AbstractProcessor.this.setState (4);
                                break;
                            }
                            case 2 : {
                                AbstractProcessor.this.setState (5);
                                break;
                            }
                            case 3 : {
                                AbstractProcessor.this.setState (6);
                                break;
                            }
                            case 4 : {
                                // A late event after the processor is already back in state 2 must
                                // not move it away again.
                                if ( AbstractProcessor.this.state != 2 ) {
                                    AbstractProcessor.this.setState (7);
                                }
                                break;
                            }
                            case 5 : {
                                if ( AbstractProcessor.this.state != 2 ) {
                                    // Do any cleanup necessitated by the thread stops.
                                    AbstractProcessor.this.onStop ();
                                }
                                // The field is cleared in every case, so requestStop does nothing
                                // afterwards and getThread returns null.
                                AbstractProcessor.this.thread = null;
                                if ( AbstractProcessor.this.state != 2 ) {
                                    // Return to state 2 and wake any waiters.
                                    AbstractProcessor.this.setState (2);
                                    // This is called while holding the processor lock, and it
                                    // wakes threads blocked in await.
                                    AbstractProcessor.this.notifyAll ();
                                }
                                break;
                            }
                            default :
                                break;
                        }
                    }
                }
            },
            null,
            new int[] {
                1,
                2,
                3,
                4,
                5
            }
        );

        // Perform startup steps specific for this processor.
        this.onPrepare (this.thread);

        // Notify observers that we're ready to start.
        this.setState (3);
    }

    /**
     * Start the threads now that the downstream reader threads are running.
     *
     * @exception IllegalStateException Starting attempt from an incorrect
     * state.
     */
    public void startThreads () throws IllegalStateException {
        // Check that we're in the correct state.
        if ( this.state != 3 )
        {
            throw new IllegalStateException (
                "Attempt to start threads for processor "
                +
                TextFormat.quote (this.getName ())
                +
                " not in the "
                +
                TextFormat.quote (SignalStates.stateName (3))
                + " state. This processor is in the "
                +
                TextFormat.quote (SignalStates.stateName (this.state))
                + " state."
            );
        }

        // Let go of the reader threads:
        this.thread.start3 ();
    }

    /**
     * Start this signal processor running with inputs and outputs configured
     * as per the current topology.
     * This is just equivalent to calling prepare () then startThreads ().
     *
     * @exception IllegalStateException Starting attempt from an incorrect
     * state.
     */
    public void start () throws IllegalStateException {
        // Check that we're in the correct state.
        if ( this.state != 2 )
        {
            throw new IllegalStateException (
                "Attempt to start processor "
                +
                TextFormat.quote (this.getName ())
                +
                " not in the "
                +
                TextFormat.quote (SignalStates.stateName (2))
                + " state. This processor is in the "
                +
                TextFormat.quote (SignalStates.stateName (this.state))
                + " state."
            );
        }

        // prepare sets state 3 on success, and startThreads requires state 3.
        this.prepare ();
        this.startThreads ();
    }

    /**
     * Ask the threads of this processor to stop, if it has any in a
     * stoppable state.
     */
    public synchronized void requestStop () throws IllegalStateException {
        // A stop is requested only when a thread group exists and the state is 2, 3, 4, 5 or 6.
        // Otherwise nothing happens and nothing is thrown.
        if (
            this.thread != null
            && (
                this.state == 2
                ||  this.state == 3
                ||  this.state == 4
                ||  this.state == 5
                ||  this.state == 6
            )
        )
        {
            // This only asks the threads to stop. Completion arrives later as thread state 5.
            this.thread.halt ();
        }
    }

    /**
     * Wait until this processor is back in state 2.
     *
     * @exception InterruptedException Waiting was interrupted.
     */
    public synchronized void await () throws InterruptedException {
        // The loop re-checks after every wakeup. In state 2 it returns at once, even if the
        // processor never started.
        while ( this.getState () != 2 ) {
            this.wait ();
        }
    }

    /**
     * Perform operations specific for this processor at initialization.
     */
    public abstract void onInitialize ();

    /**
     * Perform operations specific for this processor at startup.
     *
     * @param thread Group of threads to be controlled by this processor.
     */
    public abstract void onPrepare (ControlledThreadGroup thread);

    /**
     * Perform operations specific for this processor at stop.
     */
    public abstract void onStop ();
}
