package app.view.raven.event;

/**
 * The {@code ViewListener} interface allows applications to receive notifications
 * of changes that occur in a {@code BaseView}.
 * <p>
 * Components should use one of its implementations for notification of changes in
 * their states and positions.
 * 
 * @see app.raven.ui.BaseView
 */
public interface ViewListener
{
    /**
     * Fired when the specified view has been attached.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewAttached(ViewEvent event);
    
    /**
     * Fired when the specified view has been detached.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewDetached(ViewEvent event);
    
    /**
     * Fired when the specified view has been resized.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewResized(ViewEvent event);
    
    /**
     * Fired when the specified view has been moved.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewMoved(ViewEvent event);
    
    /**
     * Fired when the specified view has been repainted.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewRepainted(ViewEvent event);
    
    /**
     * Fired when the specified view has been scrolled.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewScrolled(ViewEvent event);
    
    /**
     * Fired when the specified view has been closed.
     * 
     * @param event the view event
     * 
     * @see app.raven.ui.BaseView
     */
    public void onViewClosed(ViewEvent event);
}
