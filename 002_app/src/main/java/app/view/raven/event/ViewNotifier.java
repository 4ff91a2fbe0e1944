/*
 * Holds a set of ViewListeners and turns a ViewEvent's ID into one of seven callbacks for each
 * listener. fireEvent uses the stored BaseView as the source, fireEventOn takes one per call, and
 * both end in dispatchEvent.
 */
package app.view.raven.event;

import app.raven.ui.BaseView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ViewNotifier
{
    private BaseView sourceView;
    private Set listeners;
    
    public ViewNotifier()
    {
        // Without a source view, fireEvent throws, while fireEventOn and dispatchEvent still work.
        this(null);
    }
    
    public ViewNotifier(BaseView sourceView)
    {
        this.sourceView = sourceView;
        listeners = new HashSet();
    }
    
    public void addListener(ViewListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeListener(ViewListener listener)
    {
        listeners.remove(listener);
    }
    
    public void fireEvent(int id)
    {
        // Fails with a clear message rather than letting the AWTEvent constructor reject a null
        // source.
        if (sourceView == null)
            throw new UnsupportedOperationException("ViewNotifierDelegate has no source view.");
        
        fireEventOn(sourceView, id);
    }
    
    public void fireEventOn(BaseView source, int id)
    {
        dispatchEvent(new ViewEvent(source, id));
    }
    
    public void dispatchEvent(ViewEvent event)
    {
        int eventId = event.getID();
        
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ViewListener listener = (ViewListener)iter.next();
            // IDs 0 to 6 map to attached, detached, resized, moved, repainted, scrolled and
            // closed. For example, id 2 calls onViewResized, and other IDs reach no listener.
            if (eventId == 0) {
                listener.onViewAttached(event);
            } else if (eventId == 1) {
                listener.onViewDetached(event);
            } else if (eventId == 2) {
                listener.onViewResized(event);
            } else if (eventId == 3) {
                listener.onViewMoved(event);
            } else if (eventId == 4) {
                listener.onViewRepainted(event);
            } else if (eventId == 5) {
                listener.onViewScrolled(event);
            } else if (eventId == 6) {
                listener.onViewClosed(event);
            }
        }
    }
}
