/*
 * Implements every EquivalenceRelationListener callback as a no-op, so a subclass overrides only
 * the events it needs; EquivalenceRelation's forwarding listener overrides just the two element
 * callbacks.
 */
package clo.brp.util.eqrelation;

public class EquivalenceRelationAdapter implements EquivalenceRelationListener
{
    public void relationChanged(EquivalenceRelationEvent e)
    {
    }

    public void relationCleared(EquivalenceRelationEvent e)
    {
    }

    public void classAdded(EquivalenceRelationEvent e)
    {
    }

    public void classRemoved(EquivalenceRelationEvent e)
    {
    }

    public void elementAdded(EquivalenceRelationEvent e)
    {
    }

    public void elementRemoved(EquivalenceRelationEvent e)
    {
    }
}
