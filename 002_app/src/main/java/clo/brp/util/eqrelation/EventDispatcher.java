package clo.brp.util.eqrelation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Sends each event to every registered listener, with the owning relation or class as source.
 */
public class EventDispatcher
{
    private Object source;
    /**
     * A set, so a listener added twice is called once; call order is unspecified.
     */
    private Set listeners;

    /**
     * Creates new dispatcher.
     * @param source event source object.
     */
    public EventDispatcher(Object source)
    {
        this.source = source;
        listeners = new HashSet();
    }

    /**
     * Adds listener to the dispatcher.
     * @param listener listener to be added.
     */
    public void addListener(EquivalenceRelationListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Fires event with specified parameters.
     * @param id       event type identifier.
     * @param relation equivalence relation that generates the event.
     * @param eqClass  equivalence class that is subject of the event.
     * @param element  equivalence relation element that is subject of the event.
     */
    public void fireEvent(int id, EquivalenceRelation relation, EquivalenceClass eqClass, RelationElement element)
    {
        // All listeners receive the same event object.
        EquivalenceRelationEvent event = new EquivalenceRelationEvent(source, id, relation, eqClass, element);
        // Adding a listener from inside a callback changes the set mid-iteration and makes the
        // iterator fail.
        for (Iterator i = listeners.iterator(); i.hasNext();)
        {
            EquivalenceRelationListener listener = (EquivalenceRelationListener) i.next();
            // An id matching none of the constants reaches no listener.
            if (id == EquivalenceRelationEvent.RELATION_CHANGED)
            {
                listener.relationChanged(event);
            }
            else
            if (id == EquivalenceRelationEvent.RELATION_CLEARED)
            {
                listener.relationCleared(event);
            }
            else
            if (id == EquivalenceRelationEvent.CLASS_ADDED)
            {
                listener.classAdded(event);
            }
            else
            if (id == EquivalenceRelationEvent.CLASS_REMOVED)
            {
                listener.classRemoved(event);
            }
            else
            if (id == EquivalenceRelationEvent.ELEMENT_ADDED)
            {
                listener.elementAdded(event);
            }
            else
            if (id == EquivalenceRelationEvent.ELEMENT_REMOVED)
            {
                listener.elementRemoved(event);
            }
        }
    }
}
