/*
 * Keeps a set of SignalFrameListeners for one SignalFrame and turns an integer ID into one
 * callback on each of them.
 */
package app.view.raven.event;

import app.raven.ui.SignalFrame;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SignalFrameNotifier
{
    private SignalFrame sourceFrame;
    /**
     * A HashSet, so adding the same listener twice registers it once, and the call order among
     * listeners is unspecified.
     */
    private Set listeners;
    
    public SignalFrameNotifier(SignalFrame sourceFrame)
    {
        this.sourceFrame = sourceFrame;
        listeners = new HashSet();
    }
    
    public void addListener(SignalFrameListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(SignalFrameListener listener)
    {
        listeners.remove(listener);
    }
    
    public void fireEvent(int id)
    {
        // Plain events carry index -1.
        fireEventWithValue(id, -1);
    }
    
    public void fireEventWithValue(int id, int index)
    {
        SignalFrameEvent event = new SignalFrameEvent(sourceFrame, id, index);
        
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) 
        {
            SignalFrameListener listener = (SignalFrameListener)iter.next();
            // IDs 0 to 4 pick opened, closed, activated, deactivated or resized; any other ID
            // builds the event but calls no listener. For example, id 4 calls onFrameResized on
            // every listener.
            if (id == 0)
                listener.onFrameOpened(event);
            else if (id == 1)
                listener.onFrameClosed(event);
            else if (id == 2)
                listener.onFrameActivated(event);
            else if (id == 3)
                listener.onFrameDeactivated(event);
            else if (id == 4)
                listener.onFrameResized(event);
        }
    }
}
