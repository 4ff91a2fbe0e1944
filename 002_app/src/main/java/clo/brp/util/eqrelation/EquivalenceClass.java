package clo.brp.util.eqrelation;

import app.error.ErrorReporter;
import app.util.Named;
import app.util.TextFormat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Named element set within one relation. It fires ELEMENT_ADDED and ELEMENT_REMOVED to its
 * listeners, which include its relation when created by addClass.
 */
public class EquivalenceClass implements Named
{
    private String name;
    private EquivalenceRelation relation;
    private Set elements;
    private EventDispatcher dispatcher;

    /**
     * Creates new equivalence class.
     * @param name     class name.
     * @param relation equivalence relation for the class.
     */
    public EquivalenceClass(String name, EquivalenceRelation relation)
    {
        this.name = name;
        this.relation = relation;
        elements = new HashSet();
        dispatcher = new EventDispatcher(this);
    }

    /**
     * @return class name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return equivalence relation for the class.
     */
    public EquivalenceRelation getRelation()
    {
        return relation;
    }

    /**
     * Adds new element to the equivalence class.
     * @param element element to be added.
     */
    public void addElement(RelationElement element)
    {
        // This does not remove the element from its previous class. The caller must do that first,
        // as moveElement does, or the element stays listed there while pointing here.
        element.setEquivalenceClass(this);
        // Adding an element that is already present leaves the set unchanged but still fires
        // ELEMENT_ADDED.
        elements.add(element);
        dispatcher.fireEvent(EquivalenceRelationEvent.ELEMENT_ADDED, relation, this, element);
    }

    /**
     * Removes element from the equivalence class.
     * @param element element to be removed.
     * @return is element successfully removed?
     */
    public boolean removeElement(RelationElement element)
    {
        // Removal leaves the element's class reference unchanged, so it still reports this class.
        if (!elements.remove(element))
        {
            ErrorReporter.throwInternalError(
                new StringBuffer().append("Attempt to remove equivalence class element ").append(
                    TextFormat.quote(element.getName())).append(" from class ").append(TextFormat.quote(
                    getName())).append(" of relation ").append(TextFormat.quote(relation.getName())).append(
                    " that does not contain it.").toString());
            return false;
        }
        dispatcher.fireEvent(EquivalenceRelationEvent.ELEMENT_REMOVED, relation, this, element);
        return true;
    }

    /**
     * @return number of elements in the equivalence class.
     */
    public int size()
    {
        return elements.size();
    }

    /**
     * @return is equivalence class empty (contains no elements)?
     */
    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    /**
     * Returns iterator for all elements of equivalence class.
     * @return iterator yielding all elements of equivalence class.
     */
    public Iterator iterateElements()
    {
        // Removing through this iterator fires no event and leaves the element's class reference
        // set.
        return elements.iterator();
    }

    /**
     * Adds new listener of relation changes.
     * @param listener relation listener.
     */
    public void addListener(EquivalenceRelationListener listener)
    {
        dispatcher.addListener(listener);
    }
}
