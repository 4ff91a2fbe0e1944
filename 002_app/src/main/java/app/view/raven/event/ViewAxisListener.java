package app.view.raven.event;

import java.util.EventListener;

/**
 * The {@code ViewAxisListener} interface allows applications to receive notifications
 * of changes that occur in an {@code AxisView}.
 * <p>
 * Components should use one of its implementations for notification of changes in
 * their states and positions.
 * 
 * @see app.raven.ui.AxisView
 */
public interface ViewAxisListener extends EventListener
{
    /**
     * Fired when the specified axis has been attached.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisAttached(ViewAxisEvent event);
    
    /**
     * Fired when the specified axis has been detached.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisDetached(ViewAxisEvent event);
    
    /**
     * Fired when the range of the specified axis has changed.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisRangeChanged(ViewAxisEvent event);
    
    /**
     * Fired when the specified axis has changed its scale.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisScaleChanged(ViewAxisEvent event);
    
    /**
     * Fired when the specified axis has changed its text labels.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisLabelChanged(ViewAxisEvent event);
    
    /**
     * Fired when the specified axis has changed its layout.
     * 
     * @param event the axis event
     * 
     * @see app.raven.ui.AxisView
     */
    public void onAxisLayoutChanged(ViewAxisEvent event);
}
