package app.view.raven.event;

/**
 * The {@code ViewAxisAdapter} class is an empty implementation of the
 * {@code ViewAxisListener} interface. Each one of its methods does nothing.
 * <p>
 * Subclass this adapter if you only want to handle a subset of the events the
 * {@code ViewAxisListener} receives, rather than implementing the whole listener
 * to ignore the ones not for use in an application.
 * 
 * @see app.view.raven.event.ViewAxisListener
 */
public class ViewAxisAdapter implements ViewAxisListener
{
    /* Creates a new 'ViewAxisAdapter' whose methods ignore every event.
     */
    public ViewAxisAdapter()
    {
        
    }
    
    /* When the specified 'AxisView' has been attached.
     */
    public void onAxisAttached(ViewAxisEvent event)
    {
        
    }
    
    /* When the specified 'AxisView' has been detached.
     */
    public void onAxisDetached(ViewAxisEvent event)
    {
        
    }
    
    /* When the range of the specified 'AxisView' has changed.
     */
    public void onAxisRangeChanged(ViewAxisEvent event)
    {
        
    }
    
    /* When the specified 'AxisView' has changed its scale.
     */
    public void onAxisScaleChanged(ViewAxisEvent event)
    {
        
    }
    
    /* When the specified 'AxisView' has changed its text labels.
     */
    public void onAxisLabelChanged(ViewAxisEvent event)
    {
        
    }
    
    /* When the specified 'AxisView' has changed its layout.
     */
    public void onAxisLayoutChanged(ViewAxisEvent event)
    {
        
    }
}
