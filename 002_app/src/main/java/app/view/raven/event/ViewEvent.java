package app.view.raven.event;

import app.raven.ui.BaseView;

import java.awt.AWTEvent;

/**
 * The {@code ViewEvent} should be dispatched by a {@code BaseView} whenever its state has
 * been changed or needs to be notified.
 * 
 * @see app.raven.ui.BaseView
 */
public class ViewEvent extends AWTEvent
{
    /**
     * Creates a view event.
     * 
     * @param source the source of the event
     * @param id the event ID
     * 
     * @throws IllegalArgumentException if <code>source</code> is <code>null</code>
     */
    public ViewEvent(BaseView source, int id)
    {
        super(source, id);
    }
    
    /**
     * Returns the view that generated the event.
     * 
     * @return the view that generated the event.
     */
    public BaseView getView()
    {
        // The cast cannot fail: the only constructor takes a BaseView, and AWTEvent stores it as
        // the event source.
        return (BaseView)getSource();
    }
}
