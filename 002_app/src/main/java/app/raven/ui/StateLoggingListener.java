/*
 * Prints each state change of a signal worker to standard output as the worker's name, followed by
 * the old and new state names separated by an arrow.
 */
package app.raven.ui;

import app.event.StateChangeEvent;
import app.event.StateChangeListener;
import app.signal.SignalStates;
import app.signal.SignalWorker;

class StateLoggingListener implements StateChangeListener
{
    private final Recorder recorder;

    private StateLoggingListener(Recorder recorder)
    {
        this.recorder = recorder;
    }

    public void stateChanged( StateChangeEvent e )
    {
        // The event source is cast to SignalWorker, so an event from any other kind of source
        // throws ClassCastException.
        SignalWorker w = (SignalWorker) e.getSource();
        int fromState = e.getFromState();
        int toState = e.getToState();
        System.out.println( w.getName() +
                            " "+SignalStates.stateName( fromState )+
                            " -> "+SignalStates.stateName( toState ) );
    }

    StateLoggingListener(Recorder recorder, AccessToken token)
    {
        this( recorder );
    }
}
