package clo.brp.util.eqrelation;

import app.util.Named;

/**
 * Interface for elements of equivalence relation. Specifies methods for controlling
 * equivalence relation class the element belongs to.
 */
public interface RelationElement extends Named
{
    /**
     * Sets equivalence relation class the element belongs to.
     * @param equivClass equivalence relation class the element belongs to.
     */
    void setEquivalenceClass(EquivalenceClass equivClass);

    /**
     * Returns equivalence relation class the element belongs to.
     * @return equivalence relation class the element belongs to.
     */
    EquivalenceClass getEquivalenceClass();
}
