package app.selection;

/**
 * The SelectionListener interface is implemented by some other object which
 * is to be notified of changes to the contents of a SelectionSet object.
 *
 */
public interface SelectionListener
{
    /**
     * The onAdded() function is called to notify listeners of the addition
     * of a new Selection object to the indicated SelectionSet.
     */
    public void onAdded( SelectionSet source, Selection added );

    /**
     * The onRemoved() function is called to notify listeners of the removal
     * of a Selection object from the indicated SelectionSet.
     */
    public void onRemoved( SelectionSet source, Selection removed );

    /**
     * The onCleared() function is called to notify listeners of the complete
     * removal of the contents of a SelectionSet.
     */
    public void onCleared( SelectionSet source );

    /**
     * The onCurrentSelected() function is called to notify listeners
     * that a specific Selection has become the current selection.
     */
    public void onCurrentSelected( SelectionSet source, Selection current );

    /**
     * The onCurrentDeselected() function is called to notify listeners
     * that a Selection object has ceased to be the current selection.
     */
    public void onCurrentDeselected( SelectionSet source, Selection deselected );

    /**
     * The onLocked() function is called to notify listeners
     * that a Selection object has been locked.
     */
    public void onLocked( SelectionSet source, Selection locked );

    /**
     * The onChanged() function is called to notify listeners
     * that the identified Selection has just been changed.
     */
    public void onChanged( SelectionSet source, Selection changed, boolean finished );
}
