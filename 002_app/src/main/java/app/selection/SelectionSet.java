package app.selection;

import app.util.Counter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances of the SelectionSet class act as container objects for
 * collections of Selection elements.
 * no two elements may have the same id number within a SelectionSet.
 *
 */
public class SelectionSet
{
    protected Counter idGenerator;

    /**
     * A TreeSet without a comparator, so each Selection must be Comparable to the others or add
     * throws ClassCastException.
     */
    protected Set selections;

    protected Selection current;

    /**
     * Listeners are called while this set's monitor is held. Java monitors are reentrant, so
     * callbacks on the same thread may call back into the set.
     */
    protected SelectionListenerGroup listeners;

    /**
     * Construct an empty selection set with no registered listeners.
     */
    public SelectionSet()
    {
        idGenerator = new Counter( 1 );
        selections = new TreeSet();
        listeners = new SelectionListenerGroup();
    }

    /**
     * @return true if no Selection objects are in the Set.
     * The method returns false at times when a null Selection is current.
     */
    public synchronized boolean isEmpty()
    {
        return selections.isEmpty();
    }

    /**
     * The add() function inserts a new Selection element into the Set.
     * Listeners are notified by calls to their onAdded() functions.
     * If explicitId is false then the new Selection object is assigned
     * a unique id number. Otherwise the id assigned to the Selection
     * is preserved and the id generator's sequence is updated to ensure
     * that future id number allocated will be unique.
     */
    public synchronized void add( Selection newSelection, boolean explicitId )
    {
        // A selection with an explicit id that is already present is left untouched, and no event
        // fires.
        if (explicitId && contains( newSelection ) ) {
            return;
        }

        boolean wasCurrent = newSelection.isCurrent();
        // The flag is cleared first so that the setCurrent call below does not skip the selection
        // as already current.
        newSelection.setCurrent( false );

        if ( explicitId == true ) {
            // Keeps generated ids above explicit ones. For example, explicit id 7 means the next
            // generated id is at least 8.
            idGenerator.ensureAtLeast( newSelection.getIndex() + 1 );
        } else {
            newSelection.setIndex( idGenerator.nextValue() );
        }

        selections.add( newSelection );

        // For a selection that arrived current, onAdded fires before onCurrentSelected.
        listeners.fireAdded( this,
                             newSelection );

        if ( wasCurrent ) {
            // reset to current state
            setCurrent(  newSelection );
        }
    }

    private boolean containsElement(Set set, Object comp)
    {
        boolean found = false;
        // A linear scan by equals, not the TreeSet's own ordered lookup.
        for ( Iterator e = set.iterator(); e.hasNext(); ) {
            if ( comp.equals( e.next() ) ) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Removes the Selection object from the selection set.
     * If the object has not been added to the Set then nothing happens.
     */
    public synchronized void remove( Selection comp )
    {
        if ( !contains( comp ) ) {
            return;
        }

        // Deselecting first makes onCurrentDeselected fire before onRemoved.
        if ( comp == current ) {
            clearCurrent( comp );
        }

        selections.remove( comp );

        listeners.fireRemoved( this,
                               comp );
    }

    /**
     * Removes all objects from the selection Set.
     * Listeners are notified by a call to their onCleared functions.
     */
    public synchronized void clear()
    {
        if ( isEmpty() ) {
            return;
        }
        if ( current != null ) {
            clearCurrent( current );
        }
        selections.clear();
        // Ids restart from 1 after clearing.
        idGenerator = new Counter( 1 );

        listeners.fireCleared( this );
    }

    /**
     * @return True if the specified object is in the selection Set.
     * Otherwise false is returned.
     */
    public synchronized boolean contains(Selection comp)
    {
        return containsElement( selections,
                                comp );
    }

    /**
     * @return An Iterator iterator for the elements of the Set.
     */
    public synchronized Iterator iterator()
    {
        // Returns the backing set's own iterator, which is fail-fast: adding or removing while it
        // is in use makes it throw ConcurrentModificationException.
        return selections.iterator();
    }

    /**
     * @return The current Selection, or null if none is current.
     */
    public synchronized Selection getCurrent()
    {
        return current;
    }

    /**
     * Reset the indicated Selection to the current state.
     * The previous current Selection is deselected if locked,
     * otherwise removed from the set. If the indicated Selection is
     * already the current Selection then nothing happens.
     * If the Selection is not a member of the set,
     * an exception is raised.
     */
    public synchronized void setCurrent( Selection newCurrent )
    {
        if ( !contains( newCurrent ) ) {
            throw new IllegalArgumentException( "The specified selection is not a member of this selection set." );
        }

        // When newCurrent is already current, nothing happens and no event fires.
        if ( !newCurrent.isCurrent() ) {
            Selection prevCurrent = getCurrent();
            if ( prevCurrent != null ) {
                if ( prevCurrent.isLocked() ) {
                    clearCurrent( prevCurrent );
                } else {
                    // An unlocked previous current leaves the set, firing onCurrentDeselected and
                    // then onRemoved before onCurrentSelected.
                    remove( prevCurrent );
                }
            }

            newCurrent.setCurrent( true );

            this.current = newCurrent;

            listeners.fireCurrentSelected( this,
                                           newCurrent );
        }
    }

    /**
     * If the selection is already non-current then nothing happens.
     * Otherwise, if the selection is not a member of the set,
     * an exception will be raised.
     */
    public synchronized void clearCurrent( Selection currentToClear )
    {
        if ( !contains( currentToClear ) ) {
            throw new IllegalArgumentException( "The specified selection is not a member of this selection set." );
        }

        if ( currentToClear.isCurrent() ) {
            currentToClear.setCurrent( false );

            // The field is cleared only when it held this selection; a selection flagged current
            // but not held here is still deselected and reported.
            if ( current == currentToClear ) {
                current = null;
            }

            listeners.fireCurrentDeselected( this,
                                             currentToClear );
        }
    }

    /**
     * Lock the selection so it is only deselected, not removed,
     * when another selection becomes current.
     * If the selection is already locked then nothing
     * happens. Otherwise, if the selection is not a member
     * of the set, an exception is raised.
     */
    public synchronized void lock(Selection toLock)
    {
        if ( !contains( toLock ) ) {
            throw new IllegalArgumentException( "The specified selection is not a member of this selection set." );
        }

        if ( !toLock.isLocked() ) {
            toLock.setLocked( true );

            listeners.fireLocked( this,
                                  toLock );
        }
    }

    /**
     * Add a new non-current Selection to the Set, and make
     * it the current Selection. Any existing current selection
     * is either deselected if locked, or removed from the set
     * if unlocked.
     * @param startPoint The starting point of the new rectangle.
     * @param initialAxes  The axes selected when the Selection
     * is created.
     */
    public synchronized void addAtPoint (Selection.Point startPoint,
                                         int[] initialAxes)
    {
        int requiredId = -1;
        Selection currentSelection = getCurrent();

        if ( currentSelection != null ) {
            if ( currentSelection.isLocked() ) {

                // a locked selection stays in the set

                clearCurrent( currentSelection );

            } else {

                // lastId is one below the counter's value. For example, 5 gives 4, so a removed
                // current with id 4 passes its id to the new selection.
                int lastId = idGenerator.advanceOrPeek( false ) - 1;

                if ( currentSelection.getIndex() == lastId ) {

                    // reuse the id of the removed selection
                    // when it was the last one allocated

                    requiredId = lastId;
                }

                remove( currentSelection );
            }
        }

        Selection newSelection = new Selection( startPoint );

        // Axes are set before add so that onAdded listeners see them.
        newSelection.setAxes( initialAxes );

        // -1 means no id is reused, and add then assigns a fresh one.
        if ( requiredId != -1 ) {
            newSelection.setIndex( requiredId );
        }

        add( newSelection,
             requiredId != -1 );

        setCurrent( newSelection );
    }

    /**
     * Extend the current Selection to the specified Point.
     * Other Selections in the set are not extended.
     * If there is no current selection then nothing happens.
     */
    public synchronized void extendTo(Selection.Point endPoint)
    {
        Selection currentSelection = getCurrent();
        if ( currentSelection != null) {

            if ( !currentSelection.isCompleted() ) {
                currentSelection.extendTo( endPoint,
                                           true );

                // Always reported as finished, unlike moveTo, which passes the caller's flag.
                // Completed selections are not extended and fire no event.
                listeners.fireChanged( this,
                                       currentSelection,
                                       true );
            }
        }
    }

    /**
     * Move the location of the current Selection to the specified Point.
     * If there is no current selection then nothing happens.
     */
    public synchronized void moveTo (Selection.Point startPoint,
                                     boolean finished)
    {
        Selection currentSelection = getCurrent();

        if ( currentSelection != null ) {

            currentSelection.moveTo( startPoint,
                                     true );

            listeners.fireChanged( this,
                                   currentSelection,
                                   finished );
        }
    }

    /**
     * Send an (x, y) adjustment coordinate to the specified control
     * point on the current Selection.
     * Do nothing if there is no current Selection or the control point
     * does not belong to the current Selection.
     * @param finished Indicates that this is the last call.
     */
    public synchronized void adjustControl(Selection.ControlPoint controlPoint,
                                           Selection.Point pos,
                                           boolean finished)
    {
        Selection c = getCurrent();

        if ( c != null && c.hasControl( controlPoint ) ) {
            c.adjustControl( controlPoint,
                             pos );

            listeners.fireChanged( this,
                                   c,
                                   finished );
        }
    }

    /**
     * Like adjustControl(), but applies the adjustment through
     * Selection.adjustControlOpposite().
     * Do nothing if there is no current Selection or the control point
     * does not belong to the current Selection.
     * @param finished Indicates this is the last call.
     */
    public synchronized void adjustControlOpposite(Selection.ControlPoint controlPoint,
                                                   Selection.Point pos,
                                                   boolean finished)
    {
        Selection c = getCurrent();

        if ( c != null && c.hasControl( controlPoint ) ) {
            c.adjustControlOpposite( controlPoint,
                                     pos );

            listeners.fireChanged( this,
                                   c,
                                   finished );
        }
    }

    /**
     * Add a new (non-current) Selection to the Set, and make
     * it the current Selection. Any existing current selection
     * is removed from the selection set.
     */
    public synchronized void replace (Selection newSelection)
    {
        int requiredId = -1;
        Selection currentSelection = getCurrent();

        if ( currentSelection != null ) {

            // Unlike addAtPoint, this removes the current selection even when it is locked.
            int lastId = idGenerator.advanceOrPeek( false ) - 1;

            if ( currentSelection.getIndex() == lastId ) {
                requiredId = lastId;
            }

            remove( currentSelection );
        }

        // A null newSelection only removes the current one.
        if ( newSelection != null ) {

            if ( requiredId != -1 ) {
                newSelection.setIndex( requiredId );
            }

            add( newSelection,
                 requiredId != -1 );

            setCurrent( newSelection );
        }
    }

    /**
     * A copy of the selections and of the next id, for the workspace.
     */
    public synchronized Serializable getState()
    {
        SelectionSetState state = new SelectionSetState();
        state.selections = new TreeSet( selections );
        state.nextSelectedIdNumber = idGenerator.advanceOrPeek( false );
        return state;
    }

    /**
     * Replaces the selections by those of a state that getState returned.
     */
    public synchronized void setState( Serializable state )
    {
        SelectionSetState setState = (SelectionSetState) state;
        clear();
        for ( Iterator i = setState.selections.iterator(); i.hasNext(); ) {
            add( (Selection) i.next(), true );
        }
        idGenerator.ensureAtLeast( setState.nextSelectedIdNumber );
    }

    /**
     * Add a SelectionListener to this set.
     * If the listener has already been added, nothing happens.
     */
    public synchronized void addListener(SelectionListener listener)
    {
        listeners.addListener( listener );
    }
}
