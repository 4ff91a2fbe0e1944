/*
 * Callbacks that SignalViewNotifier.dispatchEvent selects by event ID 0 to 4, in the order
 * declared here.
 */
package app.view.raven.event;

public interface SignalViewListener
{
    public void onSignalAdded(SignalViewEvent event);
    
    public void onSignalRemoved(SignalViewEvent event);
    
    public void onSignalUpdated(SignalViewEvent event);
    
    public void onSignalSelected(SignalViewEvent event);
    
    public void onSignalCleared(SignalViewEvent event);
}
