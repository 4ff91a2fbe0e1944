package clo.brp.util.eqrelation;

import app.error.ErrorReporter;
import app.util.Counter;
import app.util.Named;
import app.util.TextFormat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Named set of equivalence classes. Its listeners get class events and also element events
 * forwarded from every class created through addClass.
 */
public class EquivalenceRelation implements Named
{
    private String name;
    private Set classes;
    private Counter groupCounter;
    private EventDispatcher dispatcher;

    /** Forwards element events of member classes to the listeners of this relation. */
    private EquivalenceRelationListener listener = new EquivalenceRelationAdapter()
    {
        public void elementAdded(EquivalenceRelationEvent e)
        {
            forwardEvent(e);
        }

        public void elementRemoved(EquivalenceRelationEvent e)
        {
            forwardEvent(e);
        }

        private void forwardEvent(EquivalenceRelationEvent e)
        {
            // Re-fires with this relation as source, keeping the original relation, class and
            // element.
            dispatcher.fireEvent(e.getID(), e.getRelation(), e.getEquivalenceClass(), e.getElement());
        }
    };

    /**
     * Create new equivalence relation.
     * @param name relation name.
     */
    public EquivalenceRelation(String name)
    {
        this.name = name;
        classes = new HashSet();
        // Supplies the numbers for generated class names when addClass gets a null name.
        groupCounter = new Counter(1);
        dispatcher = new EventDispatcher(this);
    }

    /**
     * @return name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Adds new equivalence class for relation.
     * @param className requested name for the new class or 'null' if name should be generated automatically.
     * @return new class.
     */
    public EquivalenceClass addClass(String className)
    {
        if (className == null)
        {
            // Names are not checked for uniqueness. Classes are told apart by identity, so two
            // classes can share a name.
            className = new StringBuffer().append("Group ").append(groupCounter.nextValue()).toString();
        }
        EquivalenceClass newClass = new EquivalenceClass(className, this);
        // The listener is attached before CLASS_ADDED fires, so element events of the new class
        // reach relation listeners from the start.
        newClass.addListener(listener);
        classes.add(newClass);
        dispatcher.fireEvent(EquivalenceRelationEvent.CLASS_ADDED, this, newClass, null);
        return newClass;
    }

    /**
     * Moves element from its current class to another class that is newly added.
     * @param element      element to be moved.
     * @param newClassName new class name.
     * @return new class where element has been moved.
     */
    public EquivalenceClass moveElement(RelationElement element, String newClassName)
    {
        // The element must already belong to a class; a null class fails at the next line.
        EquivalenceClass srcClass = element.getEquivalenceClass();
        EquivalenceRelation elemRelation = srcClass.getRelation();
        if (elemRelation != this)
        {
            ErrorReporter.throwInternalError(
                new StringBuffer().append("Attempt to move equivalence class element ").append(
                    TextFormat.quote(element.getName())).append(" of relation ").append(
                    TextFormat.quote(elemRelation.getName())).append(" to new class of relation ").append(
                    TextFormat.quote(getName())).append(".").toString());
            // Only reached if the error report returns instead of throwing.
            return null;
        }

        if (!classes.contains(srcClass))
        {
            ErrorReporter.throwInternalError(
                new StringBuffer().append("Attempt to move equivalence class element ").append(
                    TextFormat.quote(element.getName())).append(" of class ").append(TextFormat.quote(
                    srcClass.getName())).append(" that is not a member of relation ").append(TextFormat.quote(
                    getName())).append(".").toString());
            return null;
        }

        // The new class is added, and CLASS_ADDED fired, before the element leaves its source
        // class. If removal fails, the empty new class stays and null is returned.
        EquivalenceClass destClass = addClass(newClassName);
        if (!srcClass.removeElement(element))
        {
            return null;
        }
        // This sets the element's class to the new class. The source class stays in the relation
        // even when left empty.
        destClass.addElement(element);
        return destClass;
    }

    /**
     * Removes equivalence class from relation.
     * @param equivClass class to be removed.
     * @return is class successfully removed?
     */
    public boolean removeClass(EquivalenceClass equivClass)
    {
        // The forwarding listener stays attached to a removed class, so its element events still
        // reach relation listeners.
        if (!classes.remove(equivClass))
        {
            ErrorReporter.throwInternalError(
                new StringBuffer().append("Attempt to remove equivalence class ").append(TextFormat.quote(
                    equivClass.getName())).append(" from relation ").append(TextFormat.quote(getName())).append(
                    " that does not contain it.").toString());
            return false;
        }
        dispatcher.fireEvent(EquivalenceRelationEvent.CLASS_REMOVED, this, equivClass, null);
        return true;
    }

    /**
     * Checks if relation is empty, that is contains no classes.
     * @return is relation empty?
     */
    public boolean isEmpty()
    {
        return classes.isEmpty();
    }

    /**
     * Returns iterator for all relation classes.
     * @return iterator yielding all relation classes.
     */
    public Iterator iterateClasses()
    {
        // Removing through this iterator fires no CLASS_REMOVED event. Calling addClass during
        // iteration makes the iterator fail on its next step.
        return classes.iterator();
    }

    /**
     * Defines counter for generating new class names; by default start with 1.
     * @param startValue start value of the counter.
     */
    public void setGroupCounter(int startValue)
    {
        // Names already generated are kept, so restarting at a used value can repeat a name.
        groupCounter = new Counter(startValue);
    }

    /**
     * Adds listener of equivalence relation changes.
     * @param listener equivalence relation listener to be added.
     */
    public void addListener(EquivalenceRelationListener listener)
    {
        dispatcher.addListener(listener);
    }
}
