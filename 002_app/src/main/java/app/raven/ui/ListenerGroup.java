/*
 * Keeps one Recorder's recording observers in a hash set and calls onStart or onStop on each of
 * them; other classes create it through the constructor that takes a token.
 */
package app.raven.ui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ListenerGroup
{
    private final Recorder owner;

    private Set listeners;

    private ListenerGroup(Recorder owner)
    {
        this.owner = owner;
        this.listeners = new HashSet();
    }

    public void addListener( RecordingObserver listener )
    {
        // A listener added twice is held once, and calls follow the set's order, not the order of
        // adding.
        listeners.add( listener );
    }

    public void fireStarted()
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (RecordingObserver) i.next() ).onStart();
        }
    }

    public void fireStopped()
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (RecordingObserver) i.next() ).onStop();
        }
    }

    ListenerGroup(Recorder owner, AccessToken token)
    {
        this( owner );
    }
}
