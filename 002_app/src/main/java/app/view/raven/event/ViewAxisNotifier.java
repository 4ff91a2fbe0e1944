/*
 * Delivers ViewAxisEvents for one AxisView to a set of ViewAxisListeners, mapping the integer ID
 * onto one callback, unless dispatch is switched off with setSuppressed.
 */
package app.view.raven.event;

import app.raven.ui.AxisView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ViewAxisNotifier
{
    private AxisView sourceAxis;
    private Set listeners;
    /**
     * While true, fireEvent drops events; they are not queued and are not sent when suppression
     * ends.
     */
    private boolean suppressed;
    
    public ViewAxisNotifier(AxisView sourceAxis)
    {
        this.sourceAxis = sourceAxis;
        listeners = new HashSet();
        suppressed = false;
    }
    
    public void addListener(ViewAxisListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(ViewAxisListener listener)
    {
        listeners.remove(listener);
    }
    
    public void setSuppressed(boolean suppress)
    {
        suppressed = suppress;
    }
    
    public void fireEvent(int id)
    {
        // Checked before the event is built, so a suppressed call creates no event.
        if (suppressed)
            return;
        
        ViewAxisEvent event = new ViewAxisEvent(sourceAxis, id);
        
        // ID 2 is not dispatched to any listener method
        Iterator iter = listeners.iterator();
        while (iter.hasNext())
        {
            ViewAxisListener listener = (ViewAxisListener)iter.next();
            // IDs map as 0 attached, 1 detached, 3 range, 4 scale, 5 label and 6 layout. For
            // example, id 5 calls onAxisLabelChanged, and IDs above 6 or below 0 call nothing.
            if (id == 0) {
                listener.onAxisAttached(event);
            } else if (id == 1) {
                listener.onAxisDetached(event);
            } else if (id == 3) {
                listener.onAxisRangeChanged(event);
            } else if (id == 4) {
                listener.onAxisScaleChanged(event);
            } else if (id == 5) {
                listener.onAxisLabelChanged(event);
            } else if (id == 6) {
                listener.onAxisLayoutChanged(event);
            }
        }
    }
}
