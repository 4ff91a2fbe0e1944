package app.view.raven.event;

import app.raven.ui.AxisView;

import java.awt.AWTEvent;

/**
 * The {@code ViewAxisEvent} should be dispatched by an {@code AxisView} whenever the state
 * of the axis has been changed or needs to be notified.
 * 
 * @see app.raven.ui.AxisView
 */
public class ViewAxisEvent extends AWTEvent
{
    /**
     * Creates a view axis event.
     * 
     * @param source the source of the event
     * @param id the event ID
     * 
     * @throws IllegalArgumentException if <code>source</code> is <code>null</code>
     */
    public ViewAxisEvent(AxisView source, int id)
    {
        super(source, id);
    }
    
    /**
     * Returns the axis view that generated the event.
     * 
     * @return the axis view that generated the event.
     */
    public AxisView getAxis()
    {
        // The cast cannot fail: the only constructor takes an AxisView, and AWTEvent stores it as
        // the event source.
        return (AxisView)getSource();
    }
}
