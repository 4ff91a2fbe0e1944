package clo.brp.util.eqrelation;

import java.awt.AWTEvent;

/**
 * Event about a relation, class or element change. Fields that do not apply to the event type are
 * null: class events carry no element.
 */
public class EquivalenceRelationEvent extends AWTEvent
{
    /** Event type identifier: relation state changed. */
    public static int RELATION_CHANGED = 0;

    /** Event type identifier: relation cleared. */
    public static int RELATION_CLEARED = 1;

    /** Event type identifier: equivalence class added. */
    public static int CLASS_ADDED = 2;

    /** Event type identifier: equivalence class removed. */
    public static int CLASS_REMOVED = 3;

    /** Event type identifier: equivalence relation element added. */
    public static int ELEMENT_ADDED = 4;

    /** Event type identifier: equivalence relation element removed. */
    public static int ELEMENT_REMOVED = 5;

    /** Relation that has generated the event. */
    private EquivalenceRelation relation;

    /** Equivalence class that is subject of the event. */
    private EquivalenceClass equivalenceClass;

    /** Equivalence relation element that is subject of the event. */
    private RelationElement element;

    /**
     * Creates new equivalence relation event.
     * @param source     source of the event.
     * @param id         event type identifier.
     * @param relation   equivalence relation that is target of the event.
     * @param equivClass equivalence class that is subject of the event.
     * @param element    equivalence relation element that is subject of the event.
     */
    public EquivalenceRelationEvent(Object source, int id, EquivalenceRelation relation,
        EquivalenceClass equivClass, RelationElement element)
    {
        // AWTEvent rejects a null source with IllegalArgumentException. The source is whichever
        // relation or class fired the event, which may differ from the relation field.
        super(source, id);
        this.relation = relation;
        this.equivalenceClass = equivClass;
        this.element = element;
    }

    /**
     * Returns equivalence relation that is target of the event.
     * @return equivalence relation that is target of this event.
     */
    public EquivalenceRelation getRelation()
    {
        return relation;
    }

    /**
     * Returns equivalence class that is subject of the event.
     * @return equivalence class that is subject of this event.
     */
    public EquivalenceClass getEquivalenceClass()
    {
        return equivalenceClass;
    }

    /**
     * Returns equivalence relation element that is subject of the event.
     * @return equivalence relation element that is subject of this event.
     */
    public RelationElement getElement()
    {
        return element;
    }
}
