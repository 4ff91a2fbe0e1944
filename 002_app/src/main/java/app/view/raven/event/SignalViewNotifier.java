/*
 * Holds a set of SignalViewListeners and maps a SignalViewEvent's ID onto one callback for each
 * listener. The fireEventWithValue and fireEventWithValues methods build events from the stored
 * source view, fireEventOn takes the source on each call, and dispatchEvent delivers an event
 * built elsewhere.
 */
package app.view.raven.event;

import app.raven.ui.SignalView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SignalViewNotifier
{
    private SignalView sourceView;
    private Set listeners;
    
    public SignalViewNotifier()
    {
        // With no source view, only fireEventOn and dispatchEvent work; fireEvent,
        // fireEventWithValue and fireEventWithValues throw.
        this(null);
    }
    
    public SignalViewNotifier(SignalView sourceView)
    {
        this.sourceView = sourceView;
        listeners = new HashSet();
    }
    
    public void addListener(SignalViewListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(SignalViewListener listener)
    {
        listeners.remove(listener);
    }
    
    public void fireEvent(int id)
    {
        // Delegates with index -1, so it also throws when no source view is set.
        fireEventWithValue(id, -1);
    }
    
    public void fireEventWithValue(int id, int index)
    {
        if (sourceView == null)
            throw new UnsupportedOperationException("SignalViewNotifierDelegate has no source view.");
        
        dispatchEvent(new SignalViewEvent(sourceView, id, index));
    }
    
    public void fireEventWithValues(int id, int firstIndex, int secondIndex)
    {
        if (sourceView == null)
            throw new UnsupportedOperationException("SignalViewNotifierDelegate has no source view.");
        
        dispatchEvent(new SignalViewEvent(sourceView, id, firstIndex, secondIndex));
    }
    
    /**
     * Uses the two-argument event constructor, so both indexes are -1, and it needs no stored
     * source view.
     */
    public void fireEventOn(SignalView source, int id)
    {
        dispatchEvent(new SignalViewEvent(source, id));
    }
    
    public void dispatchEvent(SignalViewEvent event)
    {
        int eventId = event.getID();
        
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            SignalViewListener listener = (SignalViewListener)iter.next();
            // The ID is read from the event, not passed in. For example, an event with ID 3 calls
            // onSignalSelected on every listener, and IDs outside 0 to 4 reach none.
            if (eventId == 0) {
                listener.onSignalAdded(event);
            } else if (eventId == 1) {
                listener.onSignalRemoved(event);
            } else if (eventId == 2) {
                listener.onSignalUpdated(event);
            } else if (eventId == 3) {
                listener.onSignalSelected(event);
            } else if (eventId == 4) {
                listener.onSignalCleared(event);
            }
        }
    }
}
