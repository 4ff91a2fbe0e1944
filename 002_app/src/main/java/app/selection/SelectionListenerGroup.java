/*
 * Passes SelectionSet events on to the registered SelectionListeners. Each fire method walks the
 * listener set and calls the matching callback with the same arguments. SelectionSet owns one
 * group and calls these methods from inside its synchronized methods, after it has updated its own
 * state. Listeners therefore run on the thread that made the change, while that set's lock is
 * held.
 */
package app.selection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionListenerGroup
{
    /**
     * Being a HashSet, it holds a listener once however often it is added, and calls happen in the
     * set's order rather than the order of adding; it is protected so subclasses can reach it.
     */
    protected Set listeners = new HashSet();

    public SelectionListenerGroup()
    {
    }

    public void addListener( SelectionListener listener )
    {
        listeners.add( listener );
    }

    public void fireAdded( SelectionSet source,
                           Selection added )
    {
        // Listeners must not be added from inside a callback, because changing the set while this
        // loop iterates it makes the iterator throw ConcurrentModificationException.
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onAdded( source,
                                                      added );
        }
    }

    public void fireRemoved( SelectionSet source,
                             Selection removed )
    {
        // An exception thrown by one listener ends the loop, so the listeners after it are not
        // called for this event.
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onRemoved( source,
                                                        removed );
        }
    }

    public void fireCleared( SelectionSet source )
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onCleared( source );
        }
    }

    public void fireCurrentSelected( SelectionSet source,
                                     Selection current )
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onCurrentSelected( source,
                                                                current );
        }
    }

    public void fireCurrentDeselected( SelectionSet source,
                                       Selection deselected )
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onCurrentDeselected( source,
                                                                  deselected );
        }
    }

    public void fireLocked( SelectionSet source,
                            Selection locked )
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onLocked( source,
                                                       locked );
        }
    }

    /**
     * The finished flag is passed through unchanged: SelectionSet.extendTo always passes true,
     * while moveTo and the adjust methods pass their caller's value.
     */
    public void fireChanged( SelectionSet source,
                             Selection changed,
                             boolean finished )
    {
        for ( Iterator i = listeners.iterator(); i.hasNext(); ) {
            ( (SelectionListener) i.next() ).onChanged( source,
                                                        changed,
                                                        finished );
        }
    }
}
