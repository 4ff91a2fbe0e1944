package app.view.raven.event;

/**
 * The {@code ViewAdapter} class is an empty implementation of the {@code ViewListener}
 * interface. Each one of its methods does nothing.
 * <p>
 * Subclass this adapter if you only want to handle a subset of the events the
 * {@code ViewListener} receives, rather than implementing the whole listener
 * to ignore the ones not for use in an application.
 * 
 * @see app.view.raven.event.ViewListener
 */
public class ViewAdapter implements ViewListener
{
    /* Creates a new 'ViewAdapter' whose methods ignore every event.
     */
    public ViewAdapter()
    {
        
    }
    
    /* Fires when the specified 'BaseView' has been attached.
     */
    public void onViewAttached(ViewEvent event)
    {
        
    }
    
    /* Fires when the specified 'BaseView' has been detached.
     */
    public void onViewDetached(ViewEvent event)
    {
        
    }
    
    /* Fires when the specified 'BaseView' has been resized.
     */
    public void onViewResized(ViewEvent event)
    {
        
    }
    
    /* Fires when the specified 'BaseView' has been moved.
     */
    public void onViewMoved(ViewEvent event)
    {
        
    }
    
    /* Fires when such a repaint event occurs.
     */
    public void onViewRepainted(ViewEvent event)
    {
        
    }
    
    /* Fires when a scroll event occurs in the view.
     */
    public void onViewScrolled(ViewEvent event)
    {
        
    }
    
    /* Fires when the specified 'BaseView' is closed.
     */
    public void onViewClosed(ViewEvent event)
    {
        
    }
}
