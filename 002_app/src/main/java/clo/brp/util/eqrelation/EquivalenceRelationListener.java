/*
 * Receives relation changes; for each registered listener, EventDispatcher.fireEvent calls only
 * the method matching the event's type ID.
 */
package clo.brp.util.eqrelation;

import java.util.EventListener;

public interface EquivalenceRelationListener extends EventListener
{
    void relationChanged(EquivalenceRelationEvent event);

    void relationCleared(EquivalenceRelationEvent event);

    void classAdded(EquivalenceRelationEvent event);

    void classRemoved(EquivalenceRelationEvent event);

    /**
     * Fired after the element is stored and its class set.
     */
    void elementAdded(EquivalenceRelationEvent event);

    void elementRemoved(EquivalenceRelationEvent event);
}
